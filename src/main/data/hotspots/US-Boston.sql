-- Preloaded hotspot database for Boston, United States (assets/hotspot/US-Boston.db, copied by
-- PreLoadDB as US-Boston.dat).
INSERT INTO hotspots VALUES (1, 42.3656, -71.0096, 103, 'Logan Airport Terminal B', 'AirNet-Boston', 1, '1 Harborside Drive', '02128', 'Boston', 'US', 'BOS-0001');
INSERT INTO hotspots VALUES (2, 42.3555, -71.0603, 103, 'Common Cafe', 'AirNet-Boston', 2, '120 Tremont Street', '02108', 'Boston', 'US', 'BOS-0002');
INSERT INTO hotspots VALUES (3, 42.3519, -71.0552, 103, 'South Station', 'AirNet-Boston', 7, '700 Atlantic Avenue', '02110', 'Boston', 'US', 'BOS-0003');
INSERT INTO hotspots VALUES (4, 42.3467, -71.0972, 103, 'Fenway Hotel', 'AirNet-Boston', 6, '1271 Boylston Street', '02215', 'Boston', 'US', 'BOS-0004');
