-- Phone book (res/raw/roamingpb, installed as roamingpb.dat): the partner hotspots.
-- Tokens and OPTIONS are 3DES-CBC + Base64 with the key and IV derived from the SSID
-- (ACNPhoneBookDb); the plain text of each is in the comment above its row.
-- CheckingPage points at the hotspot gateway stand-in (stubs/server) on loopback.
CREATE TABLE Customer (
    _id INTEGER PRIMARY KEY,
    SSID TEXT,
    CustomerName TEXT,
    CountryName TEXT,
    Tokens TEXT,
    CheckingPage TEXT,
    CheckingPageContent TEXT,
    loginURLSubstr TEXT,
    OPTIONS TEXT,
    RetailRate TEXT,
    CommercialTime INTEGER,
    ExpiredTIme INTEGER,
    RoamingPriority INTEGER
);
-- Tokens: CustomerID=101   OPTIONS: SecurityType=OPEN,FLAG=0
INSERT INTO Customer VALUES (1, 'Partner-WISPr', 'DemoNet', 'Mexico', 'X41JlJKYRYVBzinxbOiDBQ==',
    'http://127.0.0.1:18080/gateway/check', 'WIFI-ROAMING-ONLINE', '127.0.0.1', 'pLdC9/bcKSZEeI3vpQdMeqZgDCx5dn+aNQha9DhI44Q=', '0.10', 0, 0, 2);
-- Tokens: CustomerID=102   OPTIONS: SecurityType=OPEN,FLAG=0
INSERT INTO Customer VALUES (2, 'CityWiFi', 'CityNet', 'Spain', 'tpGbQMexQxei8jGnvt5diA==',
    'http://127.0.0.1:18080/gateway/check', 'WIFI-ROAMING-ONLINE', '127.0.0.1', 'hQWiDQ87tvO7MeP2mOztP7MjSvcCU5n6ViVd81B+7rE=', '0.20', 0, 0, 1);
-- an SSID pattern: every "AirNet-..." network. Tokens: CustomerID=103   OPTIONS: SecurityType=OPEN,FLAG=0
INSERT INTO Customer VALUES (3, 'AirNet-.*', 'AirNet', 'United States', '4vG4T04HCUjJIJTlBSlC8w==',
    'http://127.0.0.1:18080/gateway/check', 'WIFI-ROAMING-ONLINE', '127.0.0.1', 'RbH3megtqZQ+Erb0kYebnnQdIqT+Ijn86MU9MyOeAeI=', '0.15', 0, 0, 3);
-- an 802.1X partner, logged in by EAP (ACNEapAuth). Tokens: CustomerID=104
-- OPTIONS: SecurityType=802.1X,FLAG=0,EAPMethod=W3siTWV0aG9kIjoiUEVBUCIsIklkZW50aXR5Rm9ybWF0IjoiJXNAZGVtb25ldC5leGFtcGxlLmNvbSIsIlBoYXNlMiI6Ik1TQ0hBUFYyIiwiUHJpb3JpdHkiOjF9XQ==
--   EAPMethod is Base64 of [{"Method":"PEAP","IdentityFormat":"%s@demonet.example.com","Phase2":"MSCHAPV2","Priority":1}]
INSERT INTO Customer VALUES (4, 'Partner-EAP', 'DemoNet', 'Mexico', 'ZB88L9L8Fo8LJV7/80wD5w==',
    'http://127.0.0.1:18080/gateway/check', 'WIFI-ROAMING-ONLINE', '127.0.0.1', 'e8ve1xQJ30A0cckh80Kygpc049+M5uoaJR5Ud5mkC1BHKt8q3cb97hl4vzkiBJXkCEAhIlS6R9DrQXZFc1oAWG3wV264TngDK/XoaPI+8JBOhluHCKmvjSaQmmJPmipXaj/V9ptRdmQbTKZ1AJA0SvyOLb433go9u6VcTIP84zwQZVIhx0YWZub9Qrw7VUUKdS0QRoH5/jMry0xRm+ALax5CKcPnXUpt', '0.10', 0, 0, 2);

CREATE TABLE Config (Key TEXT PRIMARY KEY, Value TEXT);
INSERT INTO Config VALUES ('PBVersion', '1.5.0');
INSERT INTO Config VALUES ('ReleaseDate', '2026-12-01');
INSERT INTO Config VALUES ('CustomerName', 'LordalinWifi');
INSERT INTO Config VALUES ('DefaultCheckingPage', 'http://127.0.0.1:18080/gateway/check');
INSERT INTO Config VALUES ('DefaultCheckingContent', 'WIFI-ROAMING-ONLINE');
