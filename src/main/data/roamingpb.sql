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

CREATE TABLE Config (Key TEXT PRIMARY KEY, Value TEXT);
INSERT INTO Config VALUES ('PBVersion', '1.5.0');
INSERT INTO Config VALUES ('ReleaseDate', '2026-12-01');
INSERT INTO Config VALUES ('CustomerName', 'LordalinWifi');
INSERT INTO Config VALUES ('DefaultCheckingPage', 'http://127.0.0.1:18080/gateway/check');
INSERT INTO Config VALUES ('DefaultCheckingContent', 'WIFI-ROAMING-ONLINE');
