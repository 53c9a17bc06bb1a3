-- Schema and rows of the Prague guide. One statement per line group, each ending with a semicolon at the line end.
CREATE TABLE city (city_id INTEGER PRIMARY KEY, location_id INTEGER NOT NULL, city_name TEXT NOT NULL, app_title TEXT NOT NULL,
 image TEXT, lat1 REAL, lon1 REAL, lat2 REAL, lon2 REAL, center_lat REAL, center_lon REAL, center_zoom REAL,
 bk_unix_date TEXT NOT NULL DEFAULT '0', downloaded INTEGER NOT NULL DEFAULT 0);
CREATE TABLE city_catalog (id INTEGER PRIMARY KEY, app_location TEXT NOT NULL, gplay_url TEXT NOT NULL);
CREATE TABLE sight (sight_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, description TEXT NOT NULL DEFAULT '',
 type TEXT NOT NULL DEFAULT '', image1 TEXT, image2 TEXT, image_copyright TEXT, lat REAL, lon REAL,
 sound_file TEXT NOT NULL DEFAULT '', must_see INTEGER NOT NULL DEFAULT 0, bookmarked INTEGER NOT NULL DEFAULT 0,
 stamped INTEGER NOT NULL DEFAULT 0, liked INTEGER NOT NULL DEFAULT 0, is_backed_up INTEGER NOT NULL DEFAULT 1, date_time TEXT);
CREATE TABLE sight_translation (sight_id INTEGER NOT NULL REFERENCES sight(sight_id), lang_code INTEGER NOT NULL,
 language TEXT NOT NULL, name TEXT NOT NULL, description TEXT NOT NULL, PRIMARY KEY (sight_id, lang_code));
CREATE TABLE photo (id INTEGER PRIMARY KEY AUTOINCREMENT, sight_id INTEGER NOT NULL, title TEXT, photo_file TEXT NOT NULL,
 extra TEXT, file_size INTEGER NOT NULL DEFAULT 0, is_backed_up INTEGER NOT NULL DEFAULT 0);
CREATE TABLE tour (tour_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, name TEXT NOT NULL DEFAULT '',
 description TEXT NOT NULL DEFAULT '', image TEXT, distance_m REAL NOT NULL DEFAULT 0, duration_min REAL NOT NULL DEFAULT 0,
 route TEXT, walked INTEGER NOT NULL DEFAULT 0, is_backed_up INTEGER NOT NULL DEFAULT 1);
CREATE TABLE tour_sight (tour_id INTEGER NOT NULL, position INTEGER NOT NULL, sight_id INTEGER NOT NULL,
 PRIMARY KEY (tour_id, position));
CREATE TABLE discovery_gallery (id INTEGER PRIMARY KEY, tour_id INTEGER NOT NULL, position INTEGER NOT NULL, g_name TEXT NOT NULL,
 g_img_file TEXT NOT NULL, g_imag_author TEXT, lat REAL, lon REAL);
CREATE TABLE track (track_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, route TEXT, track_sights TEXT,
 img_size REAL NOT NULL DEFAULT 0, is_backed_up INTEGER NOT NULL DEFAULT 0);
CREATE TABLE location (id INTEGER PRIMARY KEY, name TEXT NOT NULL, category TEXT NOT NULL, type TEXT NOT NULL, lat REAL, lon REAL);
CREATE TABLE restore_item (id INTEGER PRIMARY KEY AUTOINCREMENT, pack_id INTEGER NOT NULL, type TEXT NOT NULL, json_object TEXT NOT NULL);
-- The city: bounding box corners, centre and zoom
INSERT INTO city (city_id, location_id, city_name, app_title, image, lat1, lon1, lat2, lon2, center_lat, center_lon, center_zoom) VALUES (1, 305, 'Prague', 'Prague, Czech Republic', 'city_prague.png', 50.12, 14.33, 50.03, 14.5, 50.0875, 14.4213, 14.0);
-- Other guides of the catalogue
INSERT INTO city_catalog (id, app_location, gplay_url) VALUES (1, 'Vienna, Austria', 'https://play.google.com/store/apps/details?id=com.example.guide.vienna');
INSERT INTO city_catalog (id, app_location, gplay_url) VALUES (2, 'Budapest, Hungary', 'https://play.google.com/store/apps/details?id=com.example.guide.budapest');
INSERT INTO city_catalog (id, app_location, gplay_url) VALUES (3, 'Krakow, Poland', 'https://play.google.com/store/apps/details?id=com.example.guide.krakow');
-- Sights: images are paths under the images folder
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (1, 'Prague Castle', 'Seat of Czech kings and presidents since the 9th century and one of the largest castle complexes in the world. Address: Hradčany, 119 08 Prague 1', 'Castle', '/attr_0001.png', '/attr_0001_2.png', 'Guide placeholder', 50.0904, 14.3988, 1);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (2, 'St. Vitus Cathedral', 'Gothic cathedral inside the castle, begun in 1344 and completed in 1929. It holds the tombs of Czech kings. Address: III. nádvoří 48/2, 119 01 Prague 1', 'Church', '/attr_0002.png', '/attr_0002_2.png', 'Guide placeholder', 50.0909, 14.4005, 1);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (3, 'Golden Lane', 'A short lane of small colourful houses built into the castle walls in the 16th century. Franz Kafka wrote at number 22. Address: Zlatá ulička, 119 00 Prague 1', 'Historic Street', '/attr_0003.png', '/attr_0003_2.png', 'Guide placeholder', 50.092, 14.4037, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (4, 'Charles Bridge', 'Stone bridge over the Vltava, begun in 1357 under Charles IV and lined with thirty baroque statues. Address: Karlův most, 110 00 Prague 1', 'Bridge', '/attr_0004.png', '/attr_0004_2.png', 'Guide placeholder', 50.0865, 14.4114, 1);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (5, 'Old Town Square', 'The heart of the Old Town and a market place since the 12th century, framed by Gothic and baroque houses. Address: Staroměstské náměstí, 110 00 Prague 1', 'Square', '/attr_0005.png', '/attr_0005_2.png', 'Guide placeholder', 50.0875, 14.4213, 1);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (6, 'Astronomical Clock', 'Medieval clock on the Old Town Hall, first installed in 1410. The apostles appear at every full hour. Address: Staroměstské náměstí 1, 110 00 Prague 1', 'Monument', '/attr_0006.png', '/attr_0006_2.png', 'Guide placeholder', 50.087, 14.4207, 1);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (7, 'Church of Our Lady before Týn', 'Gothic church whose two 80 m towers dominate Old Town Square. The astronomer Tycho Brahe is buried here. Address: Staroměstské náměstí, 110 00 Prague 1', 'Church', '/attr_0007.png', '/attr_0007_2.png', 'Guide placeholder', 50.0878, 14.4225, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (8, 'Powder Tower', 'Late Gothic gate tower from 1475, later used to store gunpowder. The Royal Route starts here. Address: Náměstí Republiky, 110 00 Prague 1', 'Historic Building', '/attr_0008.png', '/attr_0008_2.png', 'Guide placeholder', 50.0871, 14.4275, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (9, 'Municipal House', 'Art Nouveau concert and civic hall opened in 1912, home of the Smetana Hall. Address: Náměstí Republiky 5, 110 00 Prague 1', 'Historic Building', '/attr_0009.png', '/attr_0009_2.png', 'Guide placeholder', 50.0876, 14.4281, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (10, 'Wenceslas Square', 'Long boulevard of the New Town with the statue of St Wenceslas, scene of the 1989 demonstrations. Address: Václavské náměstí, 110 00 Prague 1', 'Square', '/attr_0010.png', '/attr_0010_2.png', 'Guide placeholder', 50.0814, 14.4276, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (11, 'National Museum', 'Neo-Renaissance museum building from 1891 at the top of Wenceslas Square. Address: Václavské náměstí 68, 110 00 Prague 1', 'Museum', '/attr_0011.png', '/attr_0011_2.png', 'Guide placeholder', 50.079, 14.4307, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (12, 'National Theatre', 'Theatre on the Vltava embankment, built from public collections and opened in 1883. Address: Národní 2, 110 00 Prague 1', 'Theatre', '/attr_0012.png', '/attr_0012_2.png', 'Guide placeholder', 50.0811, 14.4134, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (13, 'Dancing House', 'Office building by Vlado Milunić and Frank Gehry, finished in 1996 and nicknamed Fred and Ginger. Address: Jiráskovo náměstí 6, 120 00 Prague 2', 'Modern Architecture', '/attr_0013.png', '/attr_0013_2.png', 'Guide placeholder', 50.0755, 14.4141, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (14, 'Lennon Wall', 'Wall in the Lesser Town covered with graffiti and song lyrics since the 1980s. Address: Velkopřevorské náměstí, 118 00 Prague 1', 'Monument', '/attr_0014.png', '/attr_0014_2.png', 'Guide placeholder', 50.0862, 14.4067, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (15, 'Petřín Lookout Tower', 'Steel tower from 1891 on Petřín Hill, modelled on the Eiffel Tower, with 299 steps to the top. Address: Petřínské sady, 118 00 Prague 1', 'Viewpoint', '/attr_0015.png', '/attr_0015_2.png', 'Guide placeholder', 50.0835, 14.3951, 0);
INSERT INTO sight (sight_id, name, description, type, image1, image2, image_copyright, lat, lon, must_see) VALUES (16, 'Old New Synagogue', 'Europe''s oldest active synagogue, completed around 1270. Address: Červená 2, 110 00 Prague 1', 'Synagogue', '/attr_0016.png', '/attr_0016_2.png', 'Guide placeholder', 50.0903, 14.4187, 0);
-- Translations: 1 German, 2 French, 3 Spanish, 4 Russian
INSERT INTO sight_translation VALUES (4, 1, 'German', 'Karlsbrücke', 'Steinbrücke über die Moldau, 1357 unter Karl IV. begonnen und mit dreißig barocken Statuen geschmückt. Adresse: Karlův most, 110 00 Prag 1');
INSERT INTO sight_translation VALUES (4, 2, 'French', 'Pont Charles', 'Pont de pierre sur la Vltava, commencé en 1357 sous Charles IV et bordé de trente statues baroques. Adresse : Karlův most, 110 00 Prague 1');
-- Self-guided walks with their sights in order
INSERT INTO tour (tour_id, kind, name, description, image, distance_m, duration_min, route) VALUES (1, 'self_guided', 'Royal Route', 'The coronation route of the Czech kings, from the Municipal House and the Powder Tower across the Old Town and Charles Bridge up to the castle.', '/tours_royal_route.png', 2884.8, 143, '{"path":[[14.4281,50.0876],[14.4275,50.0871],[14.4245,50.0873],[14.4225,50.0878],[14.4213,50.0875],[14.4207,50.087],[14.4175,50.0862],[14.4138,50.0864],[14.4114,50.0865],[14.408,50.0865],[14.4067,50.0862],[14.404,50.088],[14.4015,50.0887],[14.3979,50.0894],[14.3988,50.0904],[14.4005,50.0909],[14.4037,50.092]]}');
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 1, 9);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 2, 8);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 3, 7);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 4, 5);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 5, 6);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 6, 4);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 7, 14);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 8, 1);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 9, 2);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (1, 10, 3);
INSERT INTO tour (tour_id, kind, name, description, image, distance_m, duration_min, route) VALUES (2, 'self_guided', 'New Town Walk', 'From the National Museum down Wenceslas Square to the river and the Dancing House.', '/tours_new_town.png', 2075.0, 71, '{"path":[[14.4307,50.079],[14.4276,50.0814],[14.4243,50.083],[14.42,50.082],[14.4134,50.0811],[14.414,50.078],[14.4141,50.0755]]}');
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (2, 1, 11);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (2, 2, 10);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (2, 3, 12);
INSERT INTO tour_sight (tour_id, position, sight_id) VALUES (2, 4, 13);
-- The discovery walk, its path and its gallery
INSERT INTO tour (tour_id, kind, name, description, image, distance_m, duration_min, route) VALUES (3, 'discovery', 'Lesser Town Lanes', 'Quiet lanes of the Lesser Town below the castle: Kampa Island, the Lennon Wall, Nerudova Street and the gardens of Petřín Hill.', '/tours_mala_strana.png', 1782.5, 27, '{"path":[[14.408,50.0865],[14.408,50.0845],[14.4067,50.0862],[14.4045,50.0875],[14.4015,50.0887],[14.4,50.086],[14.399,50.0835],[14.3951,50.0835]]}');
INSERT INTO discovery_gallery (id, tour_id, position, g_name, g_img_file, g_imag_author, lat, lon) VALUES (1, 3, 1, 'Kampa Island', '/dsc_01.png', 'Guide team', 50.0845, 14.408);
INSERT INTO discovery_gallery (id, tour_id, position, g_name, g_img_file, g_imag_author, lat, lon) VALUES (2, 3, 2, 'Lennon Wall', '/dsc_02.png', 'Guide team', 50.0862, 14.4067);
INSERT INTO discovery_gallery (id, tour_id, position, g_name, g_img_file, g_imag_author, lat, lon) VALUES (3, 3, 3, 'Nerudova Street', '/dsc_03.png', 'Guide team', 50.0887, 14.4015);
INSERT INTO discovery_gallery (id, tour_id, position, g_name, g_img_file, g_imag_author, lat, lon) VALUES (4, 3, 4, 'Petřín Gardens', '/dsc_04.png', 'Guide team', 50.0835, 14.399);
-- Places of the ten map categories; type is the map icon key
INSERT INTO location (id, name, category, type, lat, lon) VALUES (1, 'Florenc Bus Station', 'public_transport', 'bus_station', 50.0896, 14.44);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (2, 'Můstek Metro', 'public_transport', 'subway_entrance', 50.0834, 14.4237);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (3, 'Prague Main Station', 'public_transport', 'station', 50.083, 14.435);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (4, 'U Fleků', 'restaurant', 'restaurant', 50.0787, 14.4174);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (5, 'Café Slavia', 'restaurant', 'cafe', 50.0813, 14.4135);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (6, 'U Zlatého tygra', 'restaurant', 'pub', 50.0858, 14.4183);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (7, 'Havelská Market', 'convenience', 'convenience', 50.0847, 14.4207);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (8, 'Palladium Supermarket', 'convenience', 'supermarket', 50.0893, 14.429);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (9, 'Museum of Decorative Arts', 'historical', 'museum', 50.0899, 14.4166);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (10, 'Vyšehrad', 'historical', 'castle', 50.0645, 14.418);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (11, 'Jan Hus Memorial', 'historical', 'memorial', 50.0877, 14.4214);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (12, 'St. Nicholas Church', 'historical', 'place_of_worship', 50.088, 14.4034);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (13, 'General University Hospital', 'medical', 'hospital', 50.075, 14.423);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (14, 'Pharmacy Wenceslas Square', 'medical', 'pharmacy', 50.0818, 14.426);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (15, 'Letná Park', 'recreation', 'park', 50.096, 14.42);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (16, 'Lucerna Cinema', 'recreation', 'cinema', 50.0815, 14.4249);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (17, 'Estates Theatre', 'recreation', 'theatre', 50.0862, 14.4232);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (18, 'Letná Stadium', 'recreation', 'stadium', 50.0997, 14.416);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (19, 'Hotel Paříž', 'accomodation', 'hotel', 50.088, 14.427);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (20, 'Hotel U Prince', 'accomodation', 'hotel', 50.0868, 14.4206);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (21, 'Carolinum, Charles University', 'education', 'university', 50.0863, 14.4233);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (22, 'National Library, Clementinum', 'education', 'library', 50.0866, 14.416);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (23, 'Czech Technical University', 'education', 'college', 50.103, 14.391);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (24, 'Main Post Office', 'public_services', 'post_office', 50.0835, 14.4275);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (25, 'Tourist Information, Old Town Hall', 'public_services', 'information', 50.087, 14.4208);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (26, 'Police Station Bartolomějská', 'public_services', 'police', 50.083, 14.4175);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (27, 'Czech National Bank', 'public_services', 'bank', 50.086, 14.4285);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (28, 'Palladium Car Park', 'car_rentals_and_others', 'parking', 50.0897, 14.4295);
INSERT INTO location (id, name, category, type, lat, lon) VALUES (29, 'Fuel Station Holešovice', 'car_rentals_and_others', 'fuel', 50.101, 14.438);
