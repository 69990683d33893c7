-- Preloaded hotspot database for Barcelona, Spain (assets/hotspot/ES-Barcelona.db, copied by
-- PreLoadDB as ES-Barcelona.dat).
INSERT INTO hotspots VALUES (1, 41.2974, 2.0833, 103, 'El Prat Airport T1', 'AirNet-Barcelona', 1, 'Terminal 1, Aeroport del Prat', '08820', 'Barcelona', 'ES', 'BCN-0001');
INSERT INTO hotspots VALUES (2, 41.3870, 2.1700, 103, 'Café Plaça Catalunya', 'AirNet-Barcelona', 2, 'Plaça de Catalunya 4', '08002', 'Barcelona', 'ES', 'BCN-0002');
INSERT INTO hotspots VALUES (3, 41.3809, 2.1734, 103, 'Hotel Rambla', 'AirNet-Barcelona', 6, 'La Rambla 88', '08002', 'Barcelona', 'ES', 'BCN-0003');
INSERT INTO hotspots VALUES (4, 41.3793, 2.1402, 103, 'Sants Station', 'AirNet-Barcelona', 7, 'Plaça dels Països Catalans', '08014', 'Barcelona', 'ES', 'BCN-0004');
INSERT INTO hotspots VALUES (5, 41.3917, 2.1649, 103, 'Passeig de Gràcia Shop', 'AirNet-Barcelona', 9, 'Passeig de Gràcia 43', '08007', 'Barcelona', 'ES', 'BCN-0005');
