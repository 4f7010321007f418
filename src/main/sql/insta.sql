-- The prebuilt database shipped as the asset "Insta" (DatabaseHelper copies it into place on
-- first start). Rebuild it with:
--   rm -f src/main/assets/Insta && sqlite3 src/main/assets/Insta < src/main/sql/insta.sql
-- The tables are exactly DatabaseHelper.onCreate's; user_version is the helper's version.
PRAGMA user_version = 2;

create table tutorials (id INTEGER primary key autoincrement,_id INTEGER,head TEXT,text TEXT,date TEXT,lang TEXT,favorite INTEGER,t_id INTEGER,read INTEGER,topic TEXT);
create table glossary (id INTEGER primary key autoincrement,_id INTEGER,head TEXT,text TEXT,first_letter TEXT,date TEXT,lang TEXT,t_id INTEGER,favorite INTEGER,head_lowercase TEXT);
create table articles (id INTEGER primary key autoincrement,_id INTEGER,head TEXT,text TEXT,date TEXT,lang TEXT,favorite INTEGER,t_id INTEGER,read INTEGER,topic TEXT);
create table comments (id INTEGER primary key autoincrement,id_type INTEGER,name TEXT,comment TEXT,date TEXT,lang TEXT,type TEXT);

INSERT INTO tutorials (_id, head, text, date, lang, favorite, t_id, read, topic) VALUES
 (1, 'Opening your first trade', '<p>Choose a currency pair, set the volume and place a <strong>market order</strong>.</p><ul><li>Pick the pair</li><li>Set the stop loss</li></ul>', '1451606400', 'en', 0, 201, 0, '1'),
 (2, 'Setting a stop loss', '<p>A stop loss closes the trade when the price moves against you.</p>', '1454284800', 'en', 0, 202, 0, '5'),
 (51, 'Ваша первая сделка', '<p>Выберите валютную пару, объём и откройте <strong>рыночный ордер</strong>.</p>', '1451606400', 'ru', 0, 201, 0, '1');

INSERT INTO articles (_id, head, text, date, lang, favorite, t_id, read, topic) VALUES
 (1, 'What is a pip', '<p>A pip is the smallest price step of a currency pair, usually 0.0001.</p>', '1451606400', 'en', 0, 101, 0, '1'),
 (2, 'Reading candlestick charts', '<p>Each candle shows the open, high, low and close of one period.</p>', '1456790400', 'en', 0, 102, 0, '2'),
 (51, 'Что такое пункт', '<p>Пункт — наименьший шаг цены валютной пары.</p>', '1451606400', 'ru', 0, 101, 0, '1');

INSERT INTO glossary (_id, head, text, first_letter, date, lang, t_id, favorite, head_lowercase) VALUES
 (1, 'Margin', '<p>The deposit needed to open a leveraged position.</p>', 'M', '1451606400', 'en', 301, 0, 'margin'),
 (2, 'Leverage', '<p>Borrowed capital that multiplies the size of a position.</p>', 'L', '1451606400', 'en', 302, 0, 'leverage'),
 (51, 'Маржа', '<p>Залог для открытия позиции с плечом.</p>', 'М', '1451606400', 'ru', 301, 0, 'маржа');

INSERT INTO comments (id_type, name, comment, date, lang, type) VALUES
 (101, 'Anna', 'Clear and short, thanks!', '1460000000', 'en', 'article'),
 (101, 'Ben', 'What about pipettes?', '1460100000', 'en', 'article'),
 (101, 'Иван', 'Спасибо, понятно.', '1460200000', 'ru', 'article');
