-- The table of every hotspot DB file; the build runs it before each file's rows (sqlite3 -init).
-- HotspotType: 1 airport, 2 cafe, 3 convention centre, 4 office, 5 petrol station, 6 hotel,
-- 7 rail, 8 restaurant, 9 shop, 10 other. Country holds the country code, City the city name.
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
