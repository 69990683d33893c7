-- Hotspot DB file ES-Madrid.dat (hotspots of Madrid, Spain), offered by the catalogue (roamingdb,
-- HotspotDBList ID 10) and served by the stand-in hotspot file server; the build makes it into
-- target/hotspots/ES-Madrid.dat with sqlite3.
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
INSERT INTO hotspots VALUES (1, 40.389079, -3.699139, 1, 'Airport de Alcala 1', 'StandIn_Gateway', 1, 'Calle de Alcala 122', '28013', 'Madrid', 'ES', 'ES-MAD-0001');
INSERT INTO hotspots VALUES (2, 40.373912, -3.782062, 2, 'Cafe Via 2', 'StandIn_Madrid', 2, 'Gran Via 90', '28014', 'Madrid', 'ES', 'ES-MAD-0002');
INSERT INTO hotspots VALUES (3, 40.414705, -3.680855, 1, 'Convention Centre Mayor 3', 'StandIn_Free', 3, 'Calle Mayor 96', '28001', 'Madrid', 'ES', 'ES-MAD-0003');
INSERT INTO hotspots VALUES (4, 40.439671, -3.687567, 2, 'Office de la Castellana 4', 'StandIn_Gateway', 4, 'Paseo de la Castellana 118', '28046', 'Madrid', 'ES', 'ES-MAD-0004');
INSERT INTO hotspots VALUES (5, 40.357, -3.683923, 1, 'Petrol Station de Serrano 5', 'StandIn_Madrid', 5, 'Calle de Serrano 143', '28012', 'Madrid', 'ES', 'ES-MAD-0005');
INSERT INTO hotspots VALUES (6, 40.400919, -3.729451, 2, 'Hotel de Atocha 6', 'StandIn_Free', 6, 'Calle de Atocha 113', '28004', 'Madrid', 'ES', 'ES-MAD-0006');
INSERT INTO hotspots VALUES (7, 40.363859, -3.652789, 1, 'Railway Station del Prado 7', 'StandIn_Gateway', 7, 'Paseo del Prado 54', '28013', 'Madrid', 'ES', 'ES-MAD-0007');
INSERT INTO hotspots VALUES (8, 40.418422, -3.65272, 2, 'Restaurant de Fuencarral 8', 'StandIn_Madrid', 8, 'Calle de Fuencarral 20', '28014', 'Madrid', 'ES', 'ES-MAD-0008');
INSERT INTO hotspots VALUES (9, 40.405354, -3.649015, 1, 'Shop de Alcala 9', 'StandIn_Free', 9, 'Calle de Alcala 175', '28001', 'Madrid', 'ES', 'ES-MAD-0009');
INSERT INTO hotspots VALUES (10, 40.467069, -3.652655, 2, 'Plaza Via 10', 'StandIn_Gateway', 10, 'Gran Via 5', '28046', 'Madrid', 'ES', 'ES-MAD-0010');
INSERT INTO hotspots VALUES (11, 40.417871, -3.769244, 1, 'Airport Mayor 11', 'StandIn_Madrid', 1, 'Calle Mayor 170', '28012', 'Madrid', 'ES', 'ES-MAD-0011');
INSERT INTO hotspots VALUES (12, 40.470406, -3.765796, 2, 'Cafe de la Castellana 12', 'StandIn_Free', 2, 'Paseo de la Castellana 109', '28004', 'Madrid', 'ES', 'ES-MAD-0012');
INSERT INTO hotspots VALUES (13, 40.473359, -3.697481, 1, 'Convention Centre de Serrano 13', 'StandIn_Gateway', 3, 'Calle de Serrano 109', '28013', 'Madrid', 'ES', 'ES-MAD-0013');
INSERT INTO hotspots VALUES (14, 40.42378, -3.627615, 2, 'Office de Atocha 14', 'StandIn_Madrid', 4, 'Calle de Atocha 160', '28014', 'Madrid', 'ES', 'ES-MAD-0014');
INSERT INTO hotspots VALUES (15, 40.423418, -3.70264, 1, 'Petrol Station del Prado 15', 'StandIn_Free', 5, 'Paseo del Prado 14', '28001', 'Madrid', 'ES', 'ES-MAD-0015');
INSERT INTO hotspots VALUES (16, 40.404862, -3.716786, 2, 'Hotel de Fuencarral 16', 'StandIn_Gateway', 6, 'Calle de Fuencarral 22', '28046', 'Madrid', 'ES', 'ES-MAD-0016');
INSERT INTO hotspots VALUES (17, 40.413151, -3.686313, 1, 'Railway Station de Alcala 17', 'StandIn_Madrid', 7, 'Calle de Alcala 153', '28012', 'Madrid', 'ES', 'ES-MAD-0017');
INSERT INTO hotspots VALUES (18, 40.360459, -3.667588, 2, 'Restaurant Via 18', 'StandIn_Free', 8, 'Gran Via 139', '28004', 'Madrid', 'ES', 'ES-MAD-0018');
INSERT INTO hotspots VALUES (19, 40.473956, -3.677625, 1, 'Shop Mayor 19', 'StandIn_Gateway', 9, 'Calle Mayor 50', '28013', 'Madrid', 'ES', 'ES-MAD-0019');
INSERT INTO hotspots VALUES (20, 40.469731, -3.645219, 2, 'Plaza de la Castellana 20', 'StandIn_Madrid', 10, 'Paseo de la Castellana 92', '28014', 'Madrid', 'ES', 'ES-MAD-0020');
INSERT INTO hotspots VALUES (21, 40.437653, -3.765587, 1, 'Airport de Serrano 21', 'StandIn_Free', 1, 'Calle de Serrano 99', '28001', 'Madrid', 'ES', 'ES-MAD-0021');
INSERT INTO hotspots VALUES (22, 40.397028, -3.724397, 2, 'Cafe de Atocha 22', 'StandIn_Gateway', 2, 'Calle de Atocha 61', '28046', 'Madrid', 'ES', 'ES-MAD-0022');
INSERT INTO hotspots VALUES (23, 40.454013, -3.703798, 1, 'Convention Centre del Prado 23', 'StandIn_Madrid', 3, 'Paseo del Prado 147', '28012', 'Madrid', 'ES', 'ES-MAD-0023');
INSERT INTO hotspots VALUES (24, 40.40251, -3.646347, 2, 'Office de Fuencarral 24', 'StandIn_Free', 4, 'Calle de Fuencarral 8', '28004', 'Madrid', 'ES', 'ES-MAD-0024');
INSERT INTO hotspots VALUES (25, 40.41908, -3.748253, 1, 'Petrol Station de Alcala 25', 'StandIn_Gateway', 5, 'Calle de Alcala 9', '28013', 'Madrid', 'ES', 'ES-MAD-0025');
INSERT INTO hotspots VALUES (26, 40.362018, -3.751095, 2, 'Hotel Via 26', 'StandIn_Madrid', 6, 'Gran Via 110', '28014', 'Madrid', 'ES', 'ES-MAD-0026');
INSERT INTO hotspots VALUES (27, 40.369114, -3.695805, 1, 'Railway Station Mayor 27', 'StandIn_Free', 7, 'Calle Mayor 156', '28001', 'Madrid', 'ES', 'ES-MAD-0027');
INSERT INTO hotspots VALUES (28, 40.366158, -3.739994, 2, 'Restaurant de la Castellana 28', 'StandIn_Gateway', 8, 'Paseo de la Castellana 46', '28046', 'Madrid', 'ES', 'ES-MAD-0028');
INSERT INTO hotspots VALUES (29, 40.389986, -3.728731, 1, 'Shop de Serrano 29', 'StandIn_Madrid', 9, 'Calle de Serrano 111', '28012', 'Madrid', 'ES', 'ES-MAD-0029');
INSERT INTO hotspots VALUES (30, 40.443905, -3.701557, 2, 'Plaza de Atocha 30', 'StandIn_Free', 10, 'Calle de Atocha 164', '28004', 'Madrid', 'ES', 'ES-MAD-0030');
INSERT INTO hotspots VALUES (31, 40.381855, -3.738697, 1, 'Airport del Prado 31', 'StandIn_Gateway', 1, 'Paseo del Prado 95', '28013', 'Madrid', 'ES', 'ES-MAD-0031');
INSERT INTO hotspots VALUES (32, 40.440434, -3.646914, 2, 'Cafe de Fuencarral 32', 'StandIn_Madrid', 2, 'Calle de Fuencarral 122', '28014', 'Madrid', 'ES', 'ES-MAD-0032');
INSERT INTO hotspots VALUES (33, 40.471507, -3.75699, 1, 'Convention Centre de Alcala 33', 'StandIn_Free', 3, 'Calle de Alcala 62', '28001', 'Madrid', 'ES', 'ES-MAD-0033');
INSERT INTO hotspots VALUES (34, 40.400503, -3.753523, 2, 'Office Via 34', 'StandIn_Gateway', 4, 'Gran Via 141', '28046', 'Madrid', 'ES', 'ES-MAD-0034');
INSERT INTO hotspots VALUES (35, 40.466245, -3.782732, 1, 'Petrol Station Mayor 35', 'StandIn_Madrid', 5, 'Calle Mayor 57', '28012', 'Madrid', 'ES', 'ES-MAD-0035');
INSERT INTO hotspots VALUES (36, 40.466654, -3.65558, 2, 'Hotel de la Castellana 36', 'StandIn_Free', 6, 'Paseo de la Castellana 69', '28004', 'Madrid', 'ES', 'ES-MAD-0036');
INSERT INTO hotspots VALUES (37, 40.38579, -3.782419, 1, 'Railway Station de Serrano 37', 'StandIn_Gateway', 7, 'Calle de Serrano 46', '28013', 'Madrid', 'ES', 'ES-MAD-0037');
INSERT INTO hotspots VALUES (38, 40.386507, -3.765231, 2, 'Restaurant de Atocha 38', 'StandIn_Madrid', 8, 'Calle de Atocha 11', '28014', 'Madrid', 'ES', 'ES-MAD-0038');
INSERT INTO hotspots VALUES (39, 40.476619, -3.703224, 1, 'Shop del Prado 39', 'StandIn_Free', 9, 'Paseo del Prado 93', '28001', 'Madrid', 'ES', 'ES-MAD-0039');
INSERT INTO hotspots VALUES (40, 40.468101, -3.642685, 2, 'Plaza de Fuencarral 40', 'StandIn_Gateway', 10, 'Calle de Fuencarral 7', '28046', 'Madrid', 'ES', 'ES-MAD-0040');
INSERT INTO hotspots VALUES (41, 40.456635, -3.681494, 1, 'Airport de Alcala 41', 'StandIn_Madrid', 1, 'Calle de Alcala 172', '28012', 'Madrid', 'ES', 'ES-MAD-0041');
INSERT INTO hotspots VALUES (42, 40.450901, -3.703448, 2, 'Cafe Via 42', 'StandIn_Free', 2, 'Gran Via 59', '28004', 'Madrid', 'ES', 'ES-MAD-0042');
INSERT INTO hotspots VALUES (43, 40.432041, -3.741772, 1, 'Convention Centre Mayor 43', 'StandIn_Gateway', 3, 'Calle Mayor 126', '28013', 'Madrid', 'ES', 'ES-MAD-0043');
INSERT INTO hotspots VALUES (44, 40.464118, -3.757856, 2, 'Office de la Castellana 44', 'StandIn_Madrid', 4, 'Paseo de la Castellana 114', '28014', 'Madrid', 'ES', 'ES-MAD-0044');
INSERT INTO hotspots VALUES (45, 40.430826, -3.776441, 1, 'Petrol Station de Serrano 45', 'StandIn_Free', 5, 'Calle de Serrano 75', '28001', 'Madrid', 'ES', 'ES-MAD-0045');
INSERT INTO hotspots VALUES (46, 40.470068, -3.701372, 2, 'Hotel de Atocha 46', 'StandIn_Gateway', 6, 'Calle de Atocha 85', '28046', 'Madrid', 'ES', 'ES-MAD-0046');
INSERT INTO hotspots VALUES (47, 40.410212, -3.657063, 1, 'Railway Station del Prado 47', 'StandIn_Madrid', 7, 'Paseo del Prado 179', '28012', 'Madrid', 'ES', 'ES-MAD-0047');
INSERT INTO hotspots VALUES (48, 40.419318, -3.779237, 2, 'Restaurant de Fuencarral 48', 'StandIn_Free', 8, 'Calle de Fuencarral 73', '28004', 'Madrid', 'ES', 'ES-MAD-0048');
INSERT INTO hotspots VALUES (49, 40.440093, -3.762723, 1, 'Shop de Alcala 49', 'StandIn_Gateway', 9, 'Calle de Alcala 1', '28013', 'Madrid', 'ES', 'ES-MAD-0049');
INSERT INTO hotspots VALUES (50, 40.407239, -3.745203, 2, 'Plaza Via 50', 'StandIn_Madrid', 10, 'Gran Via 69', '28014', 'Madrid', 'ES', 'ES-MAD-0050');
INSERT INTO hotspots VALUES (51, 40.413412, -3.774394, 1, 'Airport Mayor 51', 'StandIn_Free', 1, 'Calle Mayor 112', '28001', 'Madrid', 'ES', 'ES-MAD-0051');
INSERT INTO hotspots VALUES (52, 40.431769, -3.636611, 2, 'Cafe de la Castellana 52', 'StandIn_Gateway', 2, 'Paseo de la Castellana 146', '28046', 'Madrid', 'ES', 'ES-MAD-0052');
INSERT INTO hotspots VALUES (53, 40.448052, -3.716975, 1, 'Convention Centre de Serrano 53', 'StandIn_Madrid', 3, 'Calle de Serrano 67', '28012', 'Madrid', 'ES', 'ES-MAD-0053');
INSERT INTO hotspots VALUES (54, 40.367945, -3.719043, 2, 'Office de Atocha 54', 'StandIn_Free', 4, 'Calle de Atocha 151', '28004', 'Madrid', 'ES', 'ES-MAD-0054');
INSERT INTO hotspots VALUES (55, 40.42642, -3.728204, 1, 'Petrol Station del Prado 55', 'StandIn_Gateway', 5, 'Paseo del Prado 51', '28013', 'Madrid', 'ES', 'ES-MAD-0055');
INSERT INTO hotspots VALUES (56, 40.433368, -3.722194, 2, 'Hotel de Fuencarral 56', 'StandIn_Madrid', 6, 'Calle de Fuencarral 95', '28014', 'Madrid', 'ES', 'ES-MAD-0056');
INSERT INTO hotspots VALUES (57, 40.358853, -3.670179, 1, 'Railway Station de Alcala 57', 'StandIn_Free', 7, 'Calle de Alcala 42', '28001', 'Madrid', 'ES', 'ES-MAD-0057');
INSERT INTO hotspots VALUES (58, 40.452528, -3.640204, 2, 'Restaurant Via 58', 'StandIn_Gateway', 8, 'Gran Via 8', '28046', 'Madrid', 'ES', 'ES-MAD-0058');
INSERT INTO hotspots VALUES (59, 40.420992, -3.657541, 1, 'Shop Mayor 59', 'StandIn_Madrid', 9, 'Calle Mayor 107', '28012', 'Madrid', 'ES', 'ES-MAD-0059');
INSERT INTO hotspots VALUES (60, 40.451889, -3.670155, 2, 'Plaza de la Castellana 60', 'StandIn_Free', 10, 'Paseo de la Castellana 98', '28004', 'Madrid', 'ES', 'ES-MAD-0060');
