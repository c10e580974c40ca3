-- Source of the shipped head-parts database assets/DBForPart/emotionAPP.db (built by tools/databases.sh).
-- Schema: the tables and columns of PartsDbHelper.onCreate (the part table lists its r/t offsets in another order).
-- Genders: 1 male, 0 female, 2 both. front_layer/back_layer are the draw keys (ascending); -1 = no image.
-- Images: r/<name> on the 864x864 head at (*_r_x, *_r_y), t/<name> on the 360x360 head at (*_t_x, *_t_y).
PRAGMA user_version=1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE category (id INTEGER PRIMARY KEY,name TEXT NOT NULL,layer INT,image TEXT NOT NULL,color TEXT NOT NULL,gender INT NOT NULL,required INT,sort INT);
CREATE TABLE part (id INTEGER PRIMARY KEY ,category_id INT NOT NULL,gender INT NOT NULL DEFAULT 0,front_image TEXT NOT NULL,front_layer INT NOT NULL,back_image TEXT,front_thumbnail TEXT,back_thumbnail TEXT,back_layer INT,is_default INT,order_x INT,order_y INT,front_r_x INT,front_r_y INT,back_r_x INT,back_r_y INT,front_t_x INT,front_t_y INT,back_t_x INT,back_t_y INT);
CREATE TABLE expression (id INTEGER PRIMARY KEY ,category_id INT NOT NULL,gender INT NOT NULL DEFAULT 0,front_image TEXT NOT NULL,front_layer INT NOT NULL,back_image TEXT,front_thumbnail TEXT,back_thumbnail TEXT,back_layer INT,is_default INT,order_x INT,order_y INT,front_t_x INT,front_t_y INT,back_t_x INT,back_t_y INT,front_r_x INT,front_r_y INT,back_r_x INT,back_r_y INT);

-- (id, name, layer, image, color, gender, required, sort)
INSERT INTO category VALUES (7, '脸型', 1, '7/2.9_f_1_t.png', '#ffffff', 2, 1, 1);
INSERT INTO category VALUES (2, '发型', 8, '2/2.9_f_8_t.png', '#5b3a1e', 2, 1, 2);
INSERT INTO category VALUES (3, '眼睛', 3, '3/2.9_f_3_t.png', '#2c3e50', 2, 1, 3);
INSERT INTO category VALUES (5, '嘴巴', 4, '5/2.9_f_4_t.png', '#e74c3c', 2, 1, 4);
INSERT INTO category VALUES (9, '胡子', 5, '9/2.9_f_5_t.png', '#7f8c8d', 1, 0, 5);
INSERT INTO category VALUES (10, '头饰', 9, '10/2.9_f_9_t.png', '#ff69b4', 0, 0, 5);

-- (id, category_id, gender, front_image, front_layer, back_image, front_thumbnail, back_thumbnail, back_layer, is_default, order_x, order_y,
--  front_r_x, front_r_y, back_r_x, back_r_y, front_t_x, front_t_y, back_t_x, back_t_y)
INSERT INTO part VALUES (19, 7, 2, '7/2.9_f_1_r.png', 1, NULL, '7/2.9_f_1_t.png', NULL, -1, 1, 2, 9, 245, 210, 0, 0, 85, 63, 0, 0);
INSERT INTO part VALUES (20, 7, 2, '7/2.8_f_1_r.png', 1, NULL, '7/2.8_f_1_t.png', NULL, -1, 0, 2, 8, 235, 220, 0, 0, 81, 74, 0, 0);
INSERT INTO part VALUES (21, 2, 1, '2/2.9_f_8_r.png', 8, NULL, '2/2.9_f_8_t.png', NULL, -1, 1, 2, 9, 235, 170, 0, 0, 81, 49, 0, 0);
INSERT INTO part VALUES (22, 2, 1, '2/2.8_f_8_r.png', 8, NULL, '2/2.8_f_8_t.png', NULL, -1, 0, 2, 8, 235, 140, 0, 0, 81, 34, 0, 0);
INSERT INTO part VALUES (23, 2, 0, '2/2.7_f_8_r.png', 8, '2/2.7_b_0_r.png', '2/2.7_f_8_t.png', '2/2.7_b_0_t.png', 0, 1, 2, 7, 235, 170, 195, 170, 81, 49, 61, 49);
INSERT INTO part VALUES (24, 2, 0, '2/2.6_f_8_r.png', 8, '2/2.6_b_0_r.png', '2/2.6_f_8_t.png', '2/2.6_b_0_t.png', 0, 0, 2, 6, 225, 160, 205, 200, 76, 44, 66, 64);
INSERT INTO part VALUES (25, 3, 2, '3/2.9_f_3_r.png', 3, NULL, '3/2.9_f_3_t.png', NULL, -1, 1, 2, 9, 332, 372, 0, 0, 130, 150, 0, 0);
INSERT INTO part VALUES (26, 3, 2, '3/2.8_f_3_r.png', 3, NULL, '3/2.8_f_3_t.png', NULL, -1, 0, 2, 8, 324, 386, 0, 0, 126, 157, 0, 0);
INSERT INTO part VALUES (27, 5, 2, '5/2.9_f_4_r.png', 4, NULL, '5/2.9_f_4_t.png', NULL, -1, 1, 2, 9, 352, 520, 0, 0, 140, 224, 0, 0);
INSERT INTO part VALUES (28, 5, 2, '5/2.8_f_4_r.png', 4, NULL, '5/2.8_f_4_t.png', NULL, -1, 0, 2, 8, 402, 510, 0, 0, 165, 219, 0, 0);
INSERT INTO part VALUES (29, 9, 1, '9/2.9_f_5_r.png', 5, NULL, '9/2.9_f_5_t.png', NULL, -1, 0, 2, 9, 300, 590, 0, 0, 114, 259, 0, 0);
INSERT INTO part VALUES (30, 9, 1, '9/2.8_f_5_r.png', 5, NULL, '9/2.8_f_5_t.png', NULL, -1, 0, 2, 8, 372, 480, 0, 0, 150, 204, 0, 0);
INSERT INTO part VALUES (31, 10, 0, '10/2.9_f_9_r.png', 9, NULL, '10/2.9_f_9_t.png', NULL, -1, 0, 2, 9, 560, 140, 0, 0, 244, 34, 0, 0);
INSERT INTO part VALUES (32, 10, 0, '10/2.8_f_9_r.png', 9, NULL, '10/2.8_f_9_t.png', NULL, -1, 0, 2, 8, 560, 150, 0, 0, 244, 39, 0, 0);

-- Expressions stand in for the eyes and mouth (category 3; expression heads drop categories 3,4,5,6,8).
-- (id, category_id, gender, front_image, front_layer, back_image, front_thumbnail, back_thumbnail, back_layer, is_default, order_x, order_y,
--  front_t_x, front_t_y, back_t_x, back_t_y, front_r_x, front_r_y, back_r_x, back_r_y)
INSERT INTO expression VALUES (1, 3, 2, '3/1.6_f_3_r.png', 3, NULL, '3/1.6_f_3_t.png', NULL, -1, 0, 1, 6, 120, 144, 0, 0, 312, 360, 0, 0);
INSERT INTO expression VALUES (2, 3, 2, '3/1.5_f_3_r.png', 3, NULL, '3/1.5_f_3_t.png', NULL, -1, 0, 1, 5, 120, 144, 0, 0, 312, 360, 0, 0);
INSERT INTO expression VALUES (3, 3, 2, '3/1.4_f_3_r.png', 3, NULL, '3/1.4_f_3_t.png', NULL, -1, 0, 1, 4, 120, 144, 0, 0, 312, 360, 0, 0);
INSERT INTO expression VALUES (4, 3, 2, '3/1.3_f_3_r.png', 3, NULL, '3/1.3_f_3_t.png', NULL, -1, 0, 1, 3, 120, 144, 0, 0, 312, 360, 0, 0);
INSERT INTO expression VALUES (5, 3, 2, '3/1.2_f_3_r.png', 3, NULL, '3/1.2_f_3_t.png', NULL, -1, 0, 1, 2, 120, 144, 0, 0, 312, 360, 0, 0);
INSERT INTO expression VALUES (6, 3, 2, '3/1.1_f_3_r.png', 3, NULL, '3/1.1_f_3_t.png', NULL, -1, 0, 1, 1, 120, 144, 0, 0, 312, 360, 0, 0);
