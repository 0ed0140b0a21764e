-- Base embarquee : assets/databases/mydb.db (sqlite3 mydb.db < mydb.sql)
-- Toutes les valeurs en TEXT ; deleted_on vaut '' (jamais NULL) ; dates yyyy-MM-dd HH:mm:ss.
-- user_version = DATABASE_VERSION de com.torronia.ormlite.DatabaseHelper
PRAGMA user_version = 1;

-- Gabarits : package_name = classe d'activite sous com.torronia
CREATE TABLE smartphone_tpl (
  id TEXT PRIMARY KEY,
  package_name TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO smartphone_tpl VALUES ('Kd2sYn7Q', 'gui.sync_sqlite.SyncSqliteActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl VALUES ('Fm8rLg4W', 'gui.GenericForm.GenericFormActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl VALUES ('Hm3eAc9R', 'gui.home.HomeActivity2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

-- Contenu des pages (id = id de page), json = tableau [{"item":{...}}]
CREATE TABLE smartphone_widget_setup (
  id TEXT PRIMARY KEY,
  json TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
-- IQgEqB6g : page d'accueil non connecte, formulaire LOGIN (identifiant, mot de passe, bouton connectRemote)
INSERT INTO smartphone_widget_setup VALUES ('IQgEqB6g',
  '[{"item":{"id":"form","table_name":"LOGIN","form_hide_label":"true","padding_zone":"20,20,20,0","select_field":"[\"LOGIN_login\",\"LOGIN_motdepasse\",\"LOGIN_btn\"]"}}]',
  '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- uP9gPmKM : accueil, tuiles = pages enfants
INSERT INTO smartphone_widget_setup VALUES ('uP9gPmKM',
  '[{"item":{"id":"CreateGridIcon","width_frame":"MATCH_PARENT","height_frame":"LEFT","column_number":"2","height_grid_dip":"120","id_style_menu":"St1MnTil"}}]',
  '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- 4PU951w8 : accueil session, tuiles = pages enfants
INSERT INTO smartphone_widget_setup VALUES ('4PU951w8',
  '[{"item":{"id":"CreateGridIcon","width_frame":"MATCH_PARENT","height_frame":"LEFT","column_number":"2","height_grid_dip":"120","id_style_menu":"St1MnTil"}}]',
  '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

-- Barres d'outils : id_layout = id d'un LinearLayout du layout de l'activite
CREATE TABLE TOOLBAR (
  id TEXT PRIMARY KEY,
  id_layout TEXT,
  height TEXT,
  color TEXT,
  title TEXT,
  weight_tot TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO TOOLBAR VALUES ('Tb4LgTop', 'zone_button_top', '56', '#BBDEFB', 'Bienvenue haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR VALUES ('Tb5HmTop', 'zone_button_top', '56', '#BBDEFB', 'Accueil haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR VALUES ('Tb6SsTop', 'zone_button_top', '56', '#BBDEFB', 'Accueil session haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

-- Elements des barres : filtre hidden = 'false' et deleted_on = '', tri par pos
CREATE TABLE TOOLBAR_CHILDREN (
  id TEXT PRIMARY KEY,
  _id_toolbar TEXT,
  pos TEXT,
  hidden TEXT,
  type TEXT,
  title_fr TEXT,
  title_en TEXT,
  weight TEXT,
  function_name TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO TOOLBAR_CHILDREN VALUES ('Tc4LgTi1', 'Tb4LgTop', '1', 'false', 'title', 'Connexion', 'Sign in', '9', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN VALUES ('Tc5HmTi1', 'Tb5HmTop', '1', 'false', 'title', 'Accueil', 'Home', '9', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN VALUES ('Tc6SsBk1', 'Tb6SsTop', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN VALUES ('Tc6SsTi2', 'Tb6SsTop', '2', 'false', 'title', 'Session', 'Session', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

-- Styles : texte des tuiles d'accueil (id_style_menu du widget CreateGridIcon) ; sans style le titre est transparent, taille 0
CREATE TABLE style_smartphone (
  id TEXT PRIMARY KEY,
  color TEXT,
  font_size TEXT,
  gravity TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO style_smartphone VALUES ('St1MnTil', '#000000', '16', 'BOTTOM', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

-- Pictos : le fichier est OTHER_ROOT/graphisme_smartphone/<id>.<ext> (assets/sqlite_db/graphisme_smartphone.zip)
CREATE TABLE graphisme_smartphone (
  id TEXT PRIMARY KEY,
  title_fr TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO graphisme_smartphone VALUES ('splash_logo', 'Logo', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone VALUES ('Ic5sEs9n', 'Session', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

CREATE TABLE graphisme_smartphone_file (
  id TEXT PRIMARY KEY,
  article_id TEXT,
  ext TEXT,
  pos TEXT,
  _id_session TEXT,
  width_file TEXT,
  height_file TEXT,
  sended TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO graphisme_smartphone_file VALUES ('Gf1sPlg0', 'splash_logo', 'png', '0', '', '96', '96', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file VALUES ('Gf2sEs90', 'Ic5sEs9n', 'png', '0', '', '96', '96', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

-- Utilisateurs (colonnes = LOGIN_form.json) ; la ligne noconnected sert quand login_required = "false"
-- (id_login = "noconnected" ; sans ligne, mymodel_login.data_user deconnecte)
CREATE TABLE LOGIN (
  id TEXT PRIMARY KEY,
  login TEXT,
  motdepasse TEXT,
  nom TEXT,
  prenom TEXT,
  type_login TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO LOGIN VALUES ('noconnected', '', '', 'Visiteur', '', '["agent"]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
