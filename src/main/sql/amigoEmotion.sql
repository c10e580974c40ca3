-- Source of the shipped card database assets/DBdataReally/DBFile_{xxhdpi,xhdpi,hdpi}/amigoEmotion.db
-- (built by tools/databases.sh). Schema: DatabaseSchema.createTables, version 4.
-- Moods: 0 happy, 1 normal, 2 sad. Card ids 1..99 (100+ belong to the server's own data).
-- card.position is "y:x" and card.edit_area "top:left:width:height:angle", both on the 1080x1920 card;
-- classes 0 = 360 head, 1 = 864 head, 2 = no head; expression_id -1 = none.
PRAGMA user_version=4;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE hotWords (word TEXT PRIMARY KEY,type INT NOT NULL DEFAULT 0,rank INT NOT NULL DEFAULT 0);
CREATE TABLE mood (id INTEGER PRIMARY KEY,documents TEXT,audio TEXT);
CREATE TABLE scene (id INTEGER PRIMARY KEY,mood_id INT NOT NULL,gender INT NOT NULL DEFAULT 0,name TEXT NOT NULL,rank INT NOT NULL DEFAULT 0);
CREATE TABLE rankCategory (name TEXT NOT NULL ,id INT NOT NULL DEFAULT 0,mood_id INT NOT NULL,gender INT NOT NULL DEFAULT 0,cards TEXT NOT NULL );
CREATE TABLE card (id INTEGER PRIMARY KEY,mood_id INT NOT NULL,scene_id INT NOT NULL,text TEXT NOT NULL,font TEXT NOT NULL,size INT NOT NULL,color TEXT NOT NULL,width INT NOT NULL,length INT NOT NULL,position TEXT NOT NULL,gender INT NOT NULL DEFAULT 0,thumbnail TEXT NOT NULL,retinaimg TEXT NOT NULL,background TEXT NOT NULL,edit_area TEXT NOT NULL,classes INT NOT NULL DEFAULT 0,expression_id INT NOT NULL DEFAULT -1,rank INT NOT NULL DEFAULT 0);
CREATE TABLE tagCard (name TEXT PRIMARY KEY,py_abbr TEXT,py_full TEXT,card_list TEXT NOT NULL);
CREATE TABLE categoryFile (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,part_list TEXT NOT NULL,current INTEGER,gender INTEGER,date LONG NOT NULL DEFAULT 0,version LONG NOT NULL DEFAULT 0);
CREATE TABLE userCardhead (user_card_id INTEGER PRIMARY KEY,user_head_id INTEGER,user_expression_id INTEGER,user_card_text TEXT);

INSERT INTO mood VALUES (0, '开心', NULL);
INSERT INTO mood VALUES (1, '平常', NULL);
INSERT INTO mood VALUES (2, '难过', NULL);

-- (id, mood_id, gender, name, rank)
INSERT INTO scene VALUES (1, 0, 0, '工作', 30);
INSERT INTO scene VALUES (2, 0, 0, '朋友', 20);
INSERT INTO scene VALUES (3, 0, 0, '假期', 10);
INSERT INTO scene VALUES (4, 1, 0, '工作', 30);
INSERT INTO scene VALUES (5, 1, 0, '日常', 15);
INSERT INTO scene VALUES (6, 2, 0, '工作', 30);
INSERT INTO scene VALUES (7, 2, 0, '下雨天', 12);

-- (name, id, mood_id, gender, cards); one per mood so the three scene lists stay aligned
INSERT INTO rankCategory VALUES ('热门', -10000, 0, 0, '[1,2,5]');
INSERT INTO rankCategory VALUES ('热门', -10000, 1, 0, '[11,12]');
INSERT INTO rankCategory VALUES ('热门', -10000, 2, 0, '[17,19]');

-- (id, mood_id, scene_id, text, font, size, color, width, length, position, gender, thumbnail, retinaimg, background, edit_area, classes, expression_id, rank)
INSERT INTO card VALUES (1, 0, 1, '{%n}今天效率爆表！', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c1.png', 'http://service.example/pic/c1_r.png', '#fff3c4', '1060:340:400:400:0', 0, -1, 4);
INSERT INTO card VALUES (2, 0, 1, '升职加薪就在眼前', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c2.png', 'http://service.example/pic/c2_r.png', '#fff3c4', '1060:340:400:400:-8', 0, 1, 3);
INSERT INTO card VALUES (3, 0, 1, '{%n}完成任务啦', 'FZMWFont', 48, '#ffffff', 800, 30, '300:140', 0, 'http://service.example/pic/c3.png', 'http://service.example/pic/c3_r.png', '#fff3c4', '980:290:500:500:0', 1, 2, 2);
INSERT INTO card VALUES (4, 0, 1, '周五万岁', 'FZMWFont', 60, '#333333', 800, 20, '800:240', 0, 'http://service.example/pic/c4.png', 'http://service.example/pic/c4_r.png', '#fff3c4', '0:0:0:0:0', 2, -1, 1);
INSERT INTO card VALUES (5, 0, 2, '和{%n}一起开心', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c5.png', 'http://service.example/pic/c5_r.png', '#ffe0ec', '1060:340:400:400:10', 0, -1, 3);
INSERT INTO card VALUES (6, 0, 2, '友谊万岁', 'FZMWFont', 48, '#333333', 800, 30, '300:140', 0, 'http://service.example/pic/c6.png', 'http://service.example/pic/c6_r.png', '#ffe0ec', '980:290:500:500:0', 1, -1, 2);
INSERT INTO card VALUES (7, 0, 2, '晚安，好梦', 'FZMWFont', 48, '#ffffff', 800, 30, '360:140', 0, 'http://service.example/pic/c7.png', 'http://service.example/pic/c7_r.png', '#ffe0ec', '1060:340:400:400:0', 0, 3, 1);
INSERT INTO card VALUES (8, 0, 3, '{%n}出发去旅行', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c8.png', 'http://service.example/pic/c8_r.png', '#d8f5ff', '1060:340:400:400:0', 0, -1, 3);
INSERT INTO card VALUES (9, 0, 3, '阳光沙滩', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c9.png', 'http://service.example/pic/c9_r.png', '#d8f5ff', '1060:340:400:400:-8', 0, 1, 2);
INSERT INTO card VALUES (10, 0, 3, '假期快乐', 'FZMWFont', 48, '#333333', 800, 30, '300:140', 0, 'http://service.example/pic/c10.png', 'http://service.example/pic/c10_r.png', '#d8f5ff', '980:290:500:500:0', 1, -1, 1);
INSERT INTO card VALUES (11, 1, 4, '{%n}在加班', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c11.png', 'http://service.example/pic/c11_r.png', '#e8eaf0', '1060:340:400:400:0', 0, -1, 3);
INSERT INTO card VALUES (12, 1, 4, '开会中，勿扰', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c12.png', 'http://service.example/pic/c12_r.png', '#e8eaf0', '1060:340:400:400:10', 0, 4, 2);
INSERT INTO card VALUES (13, 1, 4, '午饭吃什么', 'FZMWFont', 60, '#333333', 800, 20, '800:240', 0, 'http://service.example/pic/c13.png', 'http://service.example/pic/c13_r.png', '#e8eaf0', '0:0:0:0:0', 2, -1, 1);
INSERT INTO card VALUES (14, 1, 5, '{%n}路过', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c14.png', 'http://service.example/pic/c14_r.png', '#e6f4e6', '1060:340:400:400:0', 0, -1, 3);
INSERT INTO card VALUES (15, 1, 5, '晚安', 'FZMWFont', 48, '#ffffff', 800, 30, '300:140', 0, 'http://service.example/pic/c15.png', 'http://service.example/pic/c15_r.png', '#e6f4e6', '980:290:500:500:0', 1, 5, 2);
INSERT INTO card VALUES (16, 1, 5, '今天也要加油', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c16.png', 'http://service.example/pic/c16_r.png', '#e6f4e6', '1060:340:400:400:0', 0, -1, 1);
INSERT INTO card VALUES (17, 2, 6, '{%n}又加班了', 'FZMWFont', 48, '#ffffff', 800, 30, '360:140', 0, 'http://service.example/pic/c17.png', 'http://service.example/pic/c17_r.png', '#dcdcdc', '1060:340:400:400:0', 0, 6, 3);
INSERT INTO card VALUES (18, 2, 6, '好累', 'FZMWFont', 48, '#333333', 800, 30, '300:140', 0, 'http://service.example/pic/c18.png', 'http://service.example/pic/c18_r.png', '#dcdcdc', '980:290:500:500:0', 1, -1, 2);
INSERT INTO card VALUES (19, 2, 6, '下雨不想上班', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c19.png', 'http://service.example/pic/c19_r.png', '#dcdcdc', '1060:340:400:400:-8', 0, -1, 1);
INSERT INTO card VALUES (20, 2, 7, '{%n}没带伞', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c20.png', 'http://service.example/pic/c20_r.png', '#d0dcf0', '1060:340:400:400:0', 0, -1, 3);
INSERT INTO card VALUES (21, 2, 7, '雨一直下', 'FZMWFont', 48, '#ffffff', 800, 30, '300:140', 0, 'http://service.example/pic/c21.png', 'http://service.example/pic/c21_r.png', '#d0dcf0', '980:290:500:500:0', 1, 6, 2);
INSERT INTO card VALUES (22, 2, 7, '心情像下雨', 'FZMWFont', 48, '#333333', 800, 30, '360:140', 0, 'http://service.example/pic/c22.png', 'http://service.example/pic/c22_r.png', '#d0dcf0', '1060:340:400:400:0', 0, 2, 1);

-- (name, py_abbr, py_full, card_list)
INSERT INTO tagCard VALUES ('开心', 'kx', 'kaixin', '1,5,8');
INSERT INTO tagCard VALUES ('加班', 'jb', 'jiaban', '3,12');
INSERT INTO tagCard VALUES ('晚安', 'wa', 'wanan', '7,15');
INSERT INTO tagCard VALUES ('下雨', 'xy', 'xiayu', '19,21');

-- (word, type, rank)
INSERT INTO hotWords VALUES ('开心', 0, 5);
INSERT INTO hotWords VALUES ('加班', 0, 4);
INSERT INTO hotWords VALUES ('晚安', 0, 3);
INSERT INTO hotWords VALUES ('下雨', 0, 2);
INSERT INTO hotWords VALUES ('旅行', 0, 1);
