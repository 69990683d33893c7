-- Hotspot DB file US-All.dat (hotspots of the whole United States; New York so far), offered by
-- the catalogue (roamingdb, HotspotDBList ID 11) and served by the stand-in hotspot file server;
-- the build makes it into target/hotspots/US-All.dat with sqlite3.
CREATE TABLE hotspots (
    ID INTEGER PRIMARY KEY,
    Latitude REAL,
    Longitude REAL,
    OpID INTEGER,
    HotspotName TEXT,
    HotspotSSID TEXT,
    HotspotType INTEGER,
    Address TEXT,
    Zip TEXT,
    City TEXT,
    Country TEXT,
    LocationID TEXT
);
INSERT INTO hotspots VALUES (1, 40.708054, -73.917156, 1, 'Airport Broadway 1', 'StandIn_Gateway', 1, 'Broadway 49', '10001', 'New York', 'US', 'US-NYC-0001');
INSERT INTO hotspots VALUES (2, 40.752989, -73.987924, 3, 'Cafe Avenue 2', 'StandIn_NYC', 2, 'Fifth Avenue 177', '10010', 'New York', 'US', 'US-NYC-0002');
INSERT INTO hotspots VALUES (3, 40.685566, -73.981119, 1, 'Convention Centre Avenue 3', 'StandIn_Gateway', 3, 'Madison Avenue 157', '10016', 'New York', 'US', 'US-NYC-0003');
INSERT INTO hotspots VALUES (4, 40.752095, -73.973691, 3, 'Office Avenue 4', 'StandIn_NYC', 4, 'Lexington Avenue 180', '10036', 'New York', 'US', 'US-NYC-0004');
INSERT INTO hotspots VALUES (5, 40.719426, -74.014825, 1, 'Petrol Station 42nd Street 5', 'StandIn_Gateway', 5, 'West 42nd Street 19', '10013', 'New York', 'US', 'US-NYC-0005');
INSERT INTO hotspots VALUES (6, 40.710496, -73.956755, 3, 'Hotel Avenue 6', 'StandIn_NYC', 6, 'Park Avenue 176', '10022', 'New York', 'US', 'US-NYC-0006');
INSERT INTO hotspots VALUES (7, 40.707871, -74.037846, 1, 'Railway Station Street 7', 'StandIn_Gateway', 7, 'Canal Street 80', '10001', 'New York', 'US', 'US-NYC-0007');
INSERT INTO hotspots VALUES (8, 40.749727, -73.917047, 3, 'Restaurant Broadway 8', 'StandIn_NYC', 8, 'Broadway 174', '10010', 'New York', 'US', 'US-NYC-0008');
INSERT INTO hotspots VALUES (9, 40.691696, -74.033135, 1, 'Shop Avenue 9', 'StandIn_Gateway', 9, 'Fifth Avenue 94', '10016', 'New York', 'US', 'US-NYC-0009');
INSERT INTO hotspots VALUES (10, 40.723843, -74.037901, 3, 'Plaza Avenue 10', 'StandIn_NYC', 10, 'Madison Avenue 160', '10036', 'New York', 'US', 'US-NYC-0010');
INSERT INTO hotspots VALUES (11, 40.741905, -73.993487, 1, 'Airport Avenue 11', 'StandIn_Gateway', 1, 'Lexington Avenue 171', '10013', 'New York', 'US', 'US-NYC-0011');
INSERT INTO hotspots VALUES (12, 40.682225, -74.030707, 3, 'Cafe 42nd Street 12', 'StandIn_NYC', 2, 'West 42nd Street 84', '10022', 'New York', 'US', 'US-NYC-0012');
INSERT INTO hotspots VALUES (13, 40.714578, -73.930794, 1, 'Convention Centre Avenue 13', 'StandIn_Gateway', 3, 'Park Avenue 93', '10001', 'New York', 'US', 'US-NYC-0013');
INSERT INTO hotspots VALUES (14, 40.722495, -74.031339, 3, 'Office Street 14', 'StandIn_NYC', 4, 'Canal Street 177', '10010', 'New York', 'US', 'US-NYC-0014');
INSERT INTO hotspots VALUES (15, 40.730724, -73.954905, 1, 'Petrol Station Broadway 15', 'StandIn_Gateway', 5, 'Broadway 38', '10016', 'New York', 'US', 'US-NYC-0015');
INSERT INTO hotspots VALUES (16, 40.730685, -74.004383, 3, 'Hotel Avenue 16', 'StandIn_NYC', 6, 'Fifth Avenue 42', '10036', 'New York', 'US', 'US-NYC-0016');
INSERT INTO hotspots VALUES (17, 40.771745, -74.02662, 1, 'Railway Station Avenue 17', 'StandIn_Gateway', 7, 'Madison Avenue 129', '10013', 'New York', 'US', 'US-NYC-0017');
INSERT INTO hotspots VALUES (18, 40.764853, -74.058722, 3, 'Restaurant Avenue 18', 'StandIn_NYC', 8, 'Lexington Avenue 118', '10022', 'New York', 'US', 'US-NYC-0018');
INSERT INTO hotspots VALUES (19, 40.719505, -73.954782, 1, 'Shop 42nd Street 19', 'StandIn_Gateway', 9, 'West 42nd Street 59', '10001', 'New York', 'US', 'US-NYC-0019');
INSERT INTO hotspots VALUES (20, 40.733169, -73.996213, 3, 'Plaza Avenue 20', 'StandIn_NYC', 10, 'Park Avenue 102', '10010', 'New York', 'US', 'US-NYC-0020');
INSERT INTO hotspots VALUES (21, 40.787292, -73.977979, 1, 'Airport Street 21', 'StandIn_Gateway', 1, 'Canal Street 14', '10016', 'New York', 'US', 'US-NYC-0021');
INSERT INTO hotspots VALUES (22, 40.708047, -73.944682, 3, 'Cafe Broadway 22', 'StandIn_NYC', 2, 'Broadway 175', '10036', 'New York', 'US', 'US-NYC-0022');
INSERT INTO hotspots VALUES (23, 40.709272, -73.986616, 1, 'Convention Centre Avenue 23', 'StandIn_Gateway', 3, 'Fifth Avenue 5', '10013', 'New York', 'US', 'US-NYC-0023');
INSERT INTO hotspots VALUES (24, 40.746504, -74.039343, 3, 'Office Avenue 24', 'StandIn_NYC', 4, 'Madison Avenue 93', '10022', 'New York', 'US', 'US-NYC-0024');
INSERT INTO hotspots VALUES (25, 40.697681, -73.979512, 1, 'Petrol Station Avenue 25', 'StandIn_Gateway', 5, 'Lexington Avenue 123', '10001', 'New York', 'US', 'US-NYC-0025');
INSERT INTO hotspots VALUES (26, 40.729953, -73.997946, 3, 'Hotel 42nd Street 26', 'StandIn_NYC', 6, 'West 42nd Street 65', '10010', 'New York', 'US', 'US-NYC-0026');
INSERT INTO hotspots VALUES (27, 40.704876, -73.916819, 1, 'Railway Station Avenue 27', 'StandIn_Gateway', 7, 'Park Avenue 94', '10016', 'New York', 'US', 'US-NYC-0027');
INSERT INTO hotspots VALUES (28, 40.704536, -73.936532, 3, 'Restaurant Street 28', 'StandIn_NYC', 8, 'Canal Street 154', '10036', 'New York', 'US', 'US-NYC-0028');
INSERT INTO hotspots VALUES (29, 40.709116, -74.046466, 1, 'Shop Broadway 29', 'StandIn_Gateway', 9, 'Broadway 156', '10013', 'New York', 'US', 'US-NYC-0029');
INSERT INTO hotspots VALUES (30, 40.674509, -73.961286, 3, 'Plaza Avenue 30', 'StandIn_NYC', 10, 'Fifth Avenue 165', '10022', 'New York', 'US', 'US-NYC-0030');
INSERT INTO hotspots VALUES (31, 40.720091, -73.967751, 1, 'Airport Avenue 31', 'StandIn_Gateway', 1, 'Madison Avenue 97', '10001', 'New York', 'US', 'US-NYC-0031');
INSERT INTO hotspots VALUES (32, 40.711381, -73.943612, 3, 'Cafe Avenue 32', 'StandIn_NYC', 2, 'Lexington Avenue 68', '10010', 'New York', 'US', 'US-NYC-0032');
INSERT INTO hotspots VALUES (33, 40.716758, -74.002672, 1, 'Convention Centre 42nd Street 33', 'StandIn_Gateway', 3, 'West 42nd Street 127', '10016', 'New York', 'US', 'US-NYC-0033');
INSERT INTO hotspots VALUES (34, 40.690979, -74.033786, 3, 'Office Avenue 34', 'StandIn_NYC', 4, 'Park Avenue 47', '10036', 'New York', 'US', 'US-NYC-0034');
INSERT INTO hotspots VALUES (35, 40.683758, -74.023734, 1, 'Petrol Station Street 35', 'StandIn_Gateway', 5, 'Canal Street 66', '10013', 'New York', 'US', 'US-NYC-0035');
INSERT INTO hotspots VALUES (36, 40.774807, -73.96212, 3, 'Hotel Broadway 36', 'StandIn_NYC', 6, 'Broadway 14', '10022', 'New York', 'US', 'US-NYC-0036');
INSERT INTO hotspots VALUES (37, 40.788235, -73.920194, 1, 'Railway Station Avenue 37', 'StandIn_Gateway', 7, 'Fifth Avenue 92', '10001', 'New York', 'US', 'US-NYC-0037');
INSERT INTO hotspots VALUES (38, 40.773674, -74.016834, 3, 'Restaurant Avenue 38', 'StandIn_NYC', 8, 'Madison Avenue 36', '10010', 'New York', 'US', 'US-NYC-0038');
INSERT INTO hotspots VALUES (39, 40.76048, -73.929073, 1, 'Shop Avenue 39', 'StandIn_Gateway', 9, 'Lexington Avenue 55', '10016', 'New York', 'US', 'US-NYC-0039');
INSERT INTO hotspots VALUES (40, 40.70761, -74.064527, 3, 'Plaza 42nd Street 40', 'StandIn_NYC', 10, 'West 42nd Street 143', '10036', 'New York', 'US', 'US-NYC-0040');
INSERT INTO hotspots VALUES (41, 40.69405, -74.035099, 1, 'Airport Avenue 41', 'StandIn_Gateway', 1, 'Park Avenue 44', '10013', 'New York', 'US', 'US-NYC-0041');
INSERT INTO hotspots VALUES (42, 40.781838, -73.909555, 3, 'Cafe Street 42', 'StandIn_NYC', 2, 'Canal Street 76', '10022', 'New York', 'US', 'US-NYC-0042');
INSERT INTO hotspots VALUES (43, 40.73614, -74.063125, 1, 'Convention Centre Broadway 43', 'StandIn_Gateway', 3, 'Broadway 80', '10001', 'New York', 'US', 'US-NYC-0043');
INSERT INTO hotspots VALUES (44, 40.714355, -73.986882, 3, 'Office Avenue 44', 'StandIn_NYC', 4, 'Fifth Avenue 27', '10010', 'New York', 'US', 'US-NYC-0044');
INSERT INTO hotspots VALUES (45, 40.724414, -73.982189, 1, 'Petrol Station Avenue 45', 'StandIn_Gateway', 5, 'Madison Avenue 52', '10016', 'New York', 'US', 'US-NYC-0045');
