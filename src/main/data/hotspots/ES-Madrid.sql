-- Preloaded hotspot database for Madrid, Spain (assets/hotspot/ES-Madrid.db, copied by PreLoadDB to
-- the hotspot folder as ES-Madrid.dat). Listed in roamingdb (HotspotDBList) and roamingdbd
-- (HotspotDBLocalList, ScopeOfDatabase) with this file's size, count and MD5.
INSERT INTO hotspots VALUES (1, 40.4721, -3.5609, 103, 'Barajas Airport T4', 'AirNet-Madrid', 1, 'Terminal 4, Aeropuerto de Madrid-Barajas', '28042', 'Madrid', 'ES', 'MAD-0001');
INSERT INTO hotspots VALUES (2, 40.4169, -3.7035, 103, 'Café del Sol', 'AirNet-Madrid', 2, 'Puerta del Sol 7', '28013', 'Madrid', 'ES', 'MAD-0002');
INSERT INTO hotspots VALUES (3, 40.4153, -3.7074, 103, 'Café Plaza Mayor', 'AirNet-Madrid', 2, 'Plaza Mayor 12', '28012', 'Madrid', 'ES', 'MAD-0003');
INSERT INTO hotspots VALUES (4, 40.4637, -3.6163, 103, 'IFEMA Convention Centre', 'AirNet-Madrid', 3, 'Avenida del Partenón 5', '28042', 'Madrid', 'ES', 'MAD-0004');
INSERT INTO hotspots VALUES (5, 40.4478, -3.6922, 103, 'Castellana Office Tower', 'AirNet-Madrid', 4, 'Paseo de la Castellana 95', '28046', 'Madrid', 'ES', 'MAD-0005');
INSERT INTO hotspots VALUES (6, 40.4010, -3.6870, 103, 'Atocha Petrol Station', 'AirNet-Madrid', 5, 'Paseo de la Infanta Isabel 3', '28014', 'Madrid', 'ES', 'MAD-0006');
INSERT INTO hotspots VALUES (7, 40.4180, -3.6960, 103, 'Hotel Gran Vía', 'AirNet-Madrid', 6, 'Gran Vía 25', '28013', 'Madrid', 'ES', 'MAD-0007');
INSERT INTO hotspots VALUES (8, 40.4065, -3.6895, 103, 'Atocha Station', 'AirNet-Madrid', 7, 'Plaza del Emperador Carlos V', '28045', 'Madrid', 'ES', 'MAD-0008');
INSERT INTO hotspots VALUES (9, 40.4238, -3.7117, 103, 'Restaurante Plaza de España', 'AirNet-Madrid', 8, 'Plaza de España 2', '28008', 'Madrid', 'ES', 'MAD-0009');
INSERT INTO hotspots VALUES (10, 40.4260, -3.6880, 103, 'Serrano Shopping', 'AirNet-Madrid', 9, 'Calle de Serrano 47', '28001', 'Madrid', 'ES', 'MAD-0010');
INSERT INTO hotspots VALUES (11, 40.4138, -3.6921, 103, 'Prado Museum Lobby', 'AirNet-Madrid', 10, 'Paseo del Prado s/n', '28014', 'Madrid', 'ES', 'MAD-0011');
-- 240 Wi-Fi kiosks along the Calle de Alcalá, numbered 1..240, on a grid around the centre
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 240)
INSERT INTO hotspots
SELECT 100 + i, 40.3968 + (i % 20) * 0.002, -3.7238 + (i / 20) * 0.003, 103,
       'Kiosk Alcalá ' || substr('00' || i, -3, 3), 'AirNet-Madrid', 9,
       'Calle de Alcalá ' || i, '28009', 'Madrid', 'ES', 'MAD-K' || substr('00' || i, -3, 3)
FROM n;
