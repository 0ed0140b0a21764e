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

-- profile page of the logged-in user (tile of the home), whose toolbar logs out
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Pf2fOrm1', 'gui.GenericForm.GenericFormActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Pf7lOgOu',
  '[{"item":{"id":"form","table_name":"LOGIN","padding_zone":"20,20,20,0","select_field":"[\"LOGIN_nom\",\"LOGIN_prenom\"]"}}]',
  '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Tb7PfTop', 'zone_button_top', '56', '#BBDEFB', 'Profil haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc7PfBk1', 'Tb7PfTop', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc7PfTi2', 'Tb7PfTop', '2', 'false', 'title', 'Profil', 'Profile', '5', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc7PfLo3', 'Tb7PfTop', '3', 'false', 'btn_text', 'Déconnexion', 'Log out', '2', 'logout', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

-- ==== listes et formulaires (debut) ====
-- pages Q7PgCtLst (liste), Q7PgVide (liste vide -> ajout), Q7PgCtFrm (fiche), Q7PgCtVue (vue)
ALTER TABLE TOOLBAR ADD COLUMN text_fr TEXT;
ALTER TABLE TOOLBAR ADD COLUMN text_en TEXT;
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN _id_page TEXT;
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN clear_pref TEXT;
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN icon TEXT;
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN button_value TEXT;
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN request_raw TEXT;
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN text_fr TEXT;
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q7TpGnLst', 'gui.GenericList.GenericListActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q7TpSlid', 'gui.Slide.SlideActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q7TpDupl', 'gui.GenericForm.GenericDuplicateActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q7TpWeb', 'gui.WebView.WebViewActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgCtLst', '[{"item": {"id": "form_to_display", "table_name_form": "CONTROLE", "hide_label": "false", "sql_raw": "SELECT * FROM CONTROLE WHERE id = {{id_selected}}", "select_field": "[\"CONTROLE_title_fr\", \"CONTROLE_reference\", \"CONTROLE_rate\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgCtFrm', '[{"item": {"id": "form", "table_name": "CONTROLE", "form_hide_label": "false", "select_field": "[\"CONTROLE_title_fr\", \"CONTROLE_reference\", \"CONTROLE_code_acces\", \"CONTROLE_nombre\", \"CONTROLE_compteur\", \"CONTROLE_quantite\", \"CONTROLE_commentaire\", \"CONTROLE_consigne\", \"CONTROLE_date_controle\", \"CONTROLE_echeance\", \"CONTROLE__id_niveau\", \"CONTROLE_niveau_auto\", \"CONTROLE_conforme\", \"CONTROLE_urgent\", \"CONTROLE_options\", \"CONTROLE_rate\", \"CONTROLE_suite\", \"CONTROLE_vin\", \"CONTROLE_nom_auto\", \"CONTROLE_etat\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgCtVue', '[{"item": {"id": "formview", "table_name": "CONTROLE", "form_hide_label": "false", "select_field": "[\"CONTROLE_title_fr\", \"CONTROLE_reference\", \"CONTROLE_commentaire\", \"CONTROLE_consigne\", \"CONTROLE_echeance\", \"CONTROLE__id_niveau\", \"CONTROLE_etat\", \"CONTROLE_agent\"]"}}, {"item": {"id": "slide_show", "sql_raw_parent": "SELECT * FROM CONTROLE WHERE id = {{id_selected_CONTROLE}}", "sql_raw_children": "SELECT * FROM CONTROLE WHERE deleted_on = '''' ORDER BY pos"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgVide', '[{"item": {"id": "form_to_display", "table_name_form": "CONTROLE", "hide_label": "false", "sql_raw": "SELECT * FROM CONTROLE WHERE id = {{id_selected}}", "select_field": "[\"CONTROLE_title_fr\", \"CONTROLE_reference\", \"CONTROLE_rate\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgInsc', '[{"item": {"id": "form", "table_name": "LOGIN", "form_hide_label": "false", "select_field": "[\"LOGIN_login\", \"LOGIN_motdepasse\", \"LOGIN_nom\", \"LOGIN_prenom\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgSesL', '[{"item": {"id": "form_to_display", "table_name_form": "SESSION", "hide_label": "true", "sql_raw": "SELECT * FROM SESSION WHERE id = {{id_selected}}", "select_field": "[\"SESSION_title\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgSess', '[{"item": {"id": "form", "table_name": "SESSION", "form_hide_label": "false", "select_field": "[\"SESSION_title\", \"SESSION_start\", \"SESSION_end\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('6jeCJ1rI', '[{"item": {"id": "form", "table_name": "CHASSIS", "form_hide_label": "false", "select_field": "[\"CHASSIS_vin_saisie\", \"CHASSIS_title\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgParL', '[{"item": {"id": "form_to_display", "table_name_form": "parcours_pomme", "hide_label": "true", "sql_raw": "SELECT * FROM parcours_pomme WHERE id = {{id_selected}}", "select_field": "[\"parcours_pomme_title_fr\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgParc', '[{"item": {"id": "webview", "subtitle_id_style": "Q7StPgTxt", "height_frame": "160", "padding_zone": "10,10,10,10", "text_fr": "<h2>Sécurité sur le quai</h2><p>Deux questions sur les règles du quai. Touchez <b>Commencer</b>.</p>"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q7PgQuiz', '[{"item": {"id": "questionnaire", "table_name": "parcours_pomme_etape", "questionnaire_padding_zone": "10,10,10,10", "id_style_question": "Q7StQzTxt", "key_pref_id": "id_selected_parcours_pomme_etape", "sql_raw": "SELECT * FROM reponse_pomme WHERE _id_etape = {{id_selected_parcours_pomme_etape}} ORDER BY pos"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('emxVoys9', '[{"item": {"table_name_parent": "parcours_pomme", "table_name_question": "parcours_pomme_etape", "table_name_response": "reponse_pomme", "table_name_response_user": "response_store", "key_parent": "_id_parcours_pomme", "padding_zone": "10,10,10,10", "text_id_style": "Q7StQzTxt", "id_toolbar_continue": "Q7TbQzCon", "id_toolbar_finish": "Q7TbQzFin", "id": "display_response"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('QGcpQKTy', '[{"item": {"table_name_parent": "parcours_pomme", "table_name_question": "parcours_pomme_etape", "table_name_response": "reponse_pomme", "table_name_response_user": "response_store", "key_parent": "_id_parcours_pomme", "padding_zone": "10,10,10,10", "text_id_style": "Q7StQzTxt", "id_toolbar_continue": "Q7TbQzCon", "id_toolbar_finish": "Q7TbQzFin", "id": "display_response"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO style_smartphone (id, color, font_size, gravity, created_on, updated_on, deleted_on) VALUES ('Q7StQzTxt', '#000000', '18', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO style_smartphone (id, color, font_size, gravity, created_on, updated_on, deleted_on) VALUES ('Q7StPgTxt', '#000000', '1', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbLsTop', 'zone_button_top', '48', '#E3F2FD', 'Liste haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbLsRow', 'zone_button_adapter', '48', '#E3F2FD', 'Ligne liste', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbFmTop', 'zone_button_top', '48', '#E3F2FD', 'Fiche haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbFmBot', 'zone_button_bottom', '48', '#E3F2FD', 'Fiche bas', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbVuTop', 'zone_button_top', '48', '#E3F2FD', 'Vue haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbIncr', '', '48', '#E3F2FD', 'Compteur', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbPlMn', '', '48', '#E3F2FD', 'Plus moins', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbScan', '', '48', '#E3F2FD', 'Scan', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbEtat', '', '48', '#E3F2FD', 'Etat', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbSlTop', 'zone_button_top', '48', '#E3F2FD', 'Diaporama haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbInTop', 'zone_button_top', '48', '#E3F2FD', 'Inscription haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbInBot', 'zone_button_bottom', '48', '#E3F2FD', 'Inscription bas', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbSeTop', 'zone_button_top', '48', '#E3F2FD', 'Sessions haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbSeRow', 'zone_button_adapter', '48', '#E3F2FD', 'Ligne session', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbSsTop', 'zone_button_top', '48', '#E3F2FD', 'Session haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbSsBot', 'zone_button_bottom', '48', '#E3F2FD', 'Session bas', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbDuTop', 'zone_button_top', '48', '#E3F2FD', 'Duplication haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbPaTop', 'zone_button_top', '48', '#E3F2FD', 'Parcours haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbPaRow', 'zone_button_adapter', '48', '#E3F2FD', 'Ligne parcours', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbPcTop', 'zone_button_top', '48', '#E3F2FD', 'Parcours page haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbPcBot', 'zone_button_bottom', '48', '#E3F2FD', 'Parcours page bas', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbQzTop', 'zone_button_top', '48', '#E3F2FD', 'Question haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbQzRes', 'zone_button_top', '48', '#E3F2FD', 'Reponse haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbQzEnd', 'zone_button_top', '48', '#E3F2FD', 'Resultat haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbQzCon', 'toolbar_quizz', '48', '#E3F2FD', 'Question suivante', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbQzFin', 'toolbar_quizz', '48', '#E3F2FD', 'Fin du parcours', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q7TbChTop', 'zone_button_top', '48', '#E3F2FD', 'Chassis haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('0qR6Ueoz', '', '48', '', 'Popup', '9', 'Quitter sans enregistrer les modifications ?', 'Quitter sans enregistrer les modifications ?', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcLsBck', 'Q7TbLsTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcLsTit', 'Q7TbLsTop', '2', 'false', 'title', 'Contrôles', 'Contrôles', '3', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, clear_pref, created_on, updated_on, deleted_on) VALUES ('Q7TcLsAdd', 'Q7TbLsTop', '3', 'false', 'btn_text', 'Ajouter', 'Ajouter', '2', 'AddDirective', 'Q7PgCtFrm', 'id_selected_CONTROLE', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcLsRef', 'Q7TbLsTop', '4', 'false', 'btn_text', 'Actualiser', 'Actualiser', '2', 'refresh_data_network', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcRwEdt', 'Q7TbLsRow', '1', 'false', 'btn_text', 'Modifier', 'Modifier', '2', '', 'Q7PgCtFrm', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcRwVue', 'Q7TbLsRow', '2', 'false', 'btn_text', 'Voir', 'Voir', '2', '', 'Q7PgCtVue', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcRwDel', 'Q7TbLsRow', '3', 'false', 'btn_text', 'Supprimer', 'Supprimer', '2', 'DeleteMe', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcFmBck', 'Q7TbFmTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcFmTit', 'Q7TbFmTop', '2', 'false', 'title', 'Fiche contrôle', 'Fiche contrôle', '3', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcFmRec', 'Q7TbFmTop', '3', 'false', 'btn_text', 'Enregistrer', 'Enregistrer', '2', 'RecordMe', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcFbSvN', 'Q7TbFmBot', '2', 'false', 'btn_text', 'Enregistrer et nouveau', 'Enregistrer et nouveau', '2', 'SaveAndNewItemDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcFbGo', 'Q7TbFmBot', '3', 'false', 'btn_text', 'Enregistrer et voir', 'Enregistrer et voir', '2', 'RecordMeAndGoToActivity', 'Q7PgCtVue', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcVuBck', 'Q7TbVuTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcVuTit', 'Q7TbVuTop', '2', 'false', 'title', 'Contrôle', 'Contrôle', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, icon, created_on, updated_on, deleted_on) VALUES ('Q7TcInPls', 'Q7TbIncr', '1', 'false', 'btn_text', '+', '+', '2', 'plus', 'Q7IcPlus1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, icon, created_on, updated_on, deleted_on) VALUES ('Q7TcInMns', 'Q7TbIncr', '2', 'false', 'btn_text', '-', '-', '2', 'minus', 'Q7IcMins1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, icon, created_on, updated_on, deleted_on) VALUES ('Q7TcPmPls', 'Q7TbPlMn', '1', 'false', 'btn_text', '+', '+', '2', 'plus', 'Q7IcPlus1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, icon, created_on, updated_on, deleted_on) VALUES ('Q7TcPmMns', 'Q7TbPlMn', '2', 'false', 'btn_text', '-', '-', '2', 'minus', 'Q7IcMins1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, icon, button_value, request_raw, created_on, updated_on, deleted_on) VALUES ('Q7TcEtOuv', 'Q7TbEtat', '1', 'false', 'btn_image', 'Ouvert', 'Ouvert', '2', '', 'Q7IcStar1', 'ouvert', 'UPDATE CONTROLE SET etat = ''ouvert'', sended = ''0'' WHERE id = {{id_selected_CONTROLE}}', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, icon, button_value, request_raw, created_on, updated_on, deleted_on) VALUES ('Q7TcEtClo', 'Q7TbEtat', '2', 'false', 'btn_image', 'Clos', 'Clos', '2', '', 'Q7IcStar1', 'clos', 'UPDATE CONTROLE SET etat = ''clos'', sended = ''0'' WHERE id = {{id_selected_CONTROLE}}', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcRwSld', 'Q7TbLsRow', '4', 'false', 'btn_text', 'Parcourir', 'Parcourir', '2', '', 'Q7PgSlid', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcSlBck', 'Q7TbSlTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcSlTit', 'Q7TbSlTop', '2', 'false', 'title', 'Diaporama', 'Diaporama', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcInBck', 'Q7TbInTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcInTit', 'Q7TbInTop', '2', 'false', 'title', 'Créer un compte', 'Créer un compte', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcInCre', 'Q7TbInBot', '1', 'false', 'btn_text', 'Créer mon compte', 'Créer mon compte', '2', 'RecordMeWebAndGoToActivity', 'uP9gPmKM', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcSeBck', 'Q7TbSeTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcSeTit', 'Q7TbSeTop', '2', 'false', 'title', 'Sessions', 'Sessions', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcSeOuv', 'Q7TbSeRow', '1', 'false', 'btn_text', 'Ouvrir', 'Ouvrir', '2', '', 'Q7PgSess', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcSeImp', 'Q7TbSeRow', '2', 'false', 'btn_text', 'Imprimer', 'Imprimer', '2', '', 'Q9PgPrt', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcSsBck', 'Q7TbSsTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcSsTit', 'Q7TbSsTop', '2', 'false', 'title', 'Session', 'Session', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcSsDup', 'Q7TbSsBot', '1', 'false', 'btn_text', 'Dupliquer', 'Dupliquer', '2', 'DuplicateMeAndGoToActivity', 'Q7PgDupl', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, clear_pref, created_on, updated_on, deleted_on) VALUES ('Q7TcSsChs', 'Q7TbSsBot', '2', 'false', 'btn_text', 'Contrôler les châssis', 'Contrôler les châssis', '2', '', '6jeCJ1rI', 'id_selected_CHASSIS', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcChBck', 'Q7TbChTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcChTit', 'Q7TbChTop', '2', 'false', 'title', 'Châssis', 'Châssis', '3', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcChRec', 'Q7TbChTop', '3', 'false', 'btn_text', 'Enregistrer', 'Enregistrer', '2', 'RecordMe', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcChNew', 'Q7TbChTop', '4', 'false', 'btn_text', 'Nouveau', 'Nouveau', '2', 'NewItemDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcScSes', 'Q7TbScan', '1', 'false', 'btn_text', 'Sessions', 'Sessions', '2', '', 'Q7PgSesL', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcDuBck', 'Q7TbDuTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcDuTit', 'Q7TbDuTop', '2', 'false', 'title', 'Duplication', 'Duplication', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcPaBck', 'Q7TbPaTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcPaTit', 'Q7TbPaTop', '2', 'false', 'title', 'Parcours', 'Parcours', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcPaOuv', 'Q7TbPaRow', '1', 'false', 'btn_text', 'Ouvrir', 'Ouvrir', '2', '', 'Q7PgParc', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcPcBck', 'Q7TbPcTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcPcTit', 'Q7TbPcTop', '2', 'false', 'title', 'Parcours', 'Parcours', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcPcGo', 'Q7TbPcBot', '1', 'false', 'btn_text', 'Commencer', 'Commencer', '2', 'GoToActivityDirective', 'Q7PgQuiz', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcQzBck', 'Q7TbQzTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, text_fr, created_on, updated_on, deleted_on) VALUES ('Q7TcQzShr', 'Q7TbQzTop', '2', 'false', 'btn_text', 'Partager', 'Partager', '2', 'share', 'Je suis le parcours Sécurité sur le quai.', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcQzNav', 'Q7TbQzTop', '3', 'false', 'btn_text', 'Aide', 'Aide', '2', 'OpenNavigator', 'https://aide.example/quai', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcQzMov', 'Q7TbQzTop', '4', 'false', 'btn_text', 'Vidéo', 'Vidéo', '2', 'play_movie', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcQrTit', 'Q7TbQzRes', '1', 'false', 'title', 'Réponse', 'Réponse', '9', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcQeBck', 'Q7TbQzEnd', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcQeTit', 'Q7TbQzEnd', '2', 'false', 'title', 'Résultat', 'Résultat', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcQcNxt', 'Q7TbQzCon', '1', 'false', 'btn_text', 'Question suivante', 'Question suivante', '2', 'GoToActivityDirectiveWithBackNextStep', 'Q7PgQuiz', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q7TcQfEnd', 'Q7TbQzFin', '1', 'false', 'btn_text', 'Voir le résultat', 'Voir le résultat', '2', 'GoToActivityDirectiveWithBackNextStep', 'Q7PgQuiz', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcQtNon', '0qR6Ueoz', '1', 'false', 'btn_text', 'Rester', 'Rester', '2', 'cancel', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q7TcQtOui', '0qR6Ueoz', '2', 'false', 'btn_text', 'Quitter', 'Quitter', '2', 'BackDirective2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file (id, article_id, ext, pos, _id_session, width_file, height_file, sended, created_on, updated_on, deleted_on) VALUES ('Q7GfStar0', 'Q7IcStar1', 'png', '0', '', '48', '48', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file (id, article_id, ext, pos, _id_session, width_file, height_file, sended, created_on, updated_on, deleted_on) VALUES ('Q7GfStar1', 'Q7IcStar1', 'png', '1', '', '48', '48', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone (id, title_fr, created_on, updated_on, deleted_on) VALUES ('radio_on', 'Choix pris', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file (id, article_id, ext, pos, _id_session, width_file, height_file, sended, created_on, updated_on, deleted_on) VALUES ('Q7GfRadOn', 'radio_on', 'png', '0', '', '48', '48', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone (id, title_fr, created_on, updated_on, deleted_on) VALUES ('radio_off', 'Choix libre', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file (id, article_id, ext, pos, _id_session, width_file, height_file, sended, created_on, updated_on, deleted_on) VALUES ('Q7GfRadOf', 'radio_off', 'png', '0', '', '48', '48', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE CONTROLE (
  id TEXT PRIMARY KEY,
  title_fr TEXT,
  reference TEXT,
  code_acces TEXT,
  nombre TEXT,
  compteur TEXT,
  quantite TEXT,
  commentaire TEXT,
  consigne TEXT,
  date_controle TEXT,
  echeance TEXT,
  _id_niveau TEXT,
  niveau_auto TEXT,
  conforme TEXT,
  urgent TEXT,
  options TEXT,
  rate TEXT,
  suite TEXT,
  vin TEXT,
  nom_auto TEXT,
  etat TEXT,
  agent TEXT,
  langue TEXT,
  pos TEXT,
  _id_login TEXT,
  _id_session TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT,
  sended TEXT,
  android TEXT
);
INSERT INTO CONTROLE (id, title_fr, reference, code_acces, nombre, compteur, quantite, commentaire, consigne, date_controle, echeance, _id_niveau, niveau_auto, conforme, urgent, options, rate, suite, vin, nom_auto, etat, agent, langue, pos, _id_login, _id_session, created_on, updated_on, deleted_on, sended, android) VALUES ('Q7CtCarro', 'Carrosserie', 'CA01', '', '', '', '', 'Rayures et bosses', '', '', '', 'Q7NvMoyen', '', '0', '0', '', '', '', '', '', '', '', '', '0', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '', '1', '0');
INSERT INTO CONTROLE (id, title_fr, reference, code_acces, nombre, compteur, quantite, commentaire, consigne, date_controle, echeance, _id_niveau, niveau_auto, conforme, urgent, options, rate, suite, vin, nom_auto, etat, agent, langue, pos, _id_login, _id_session, created_on, updated_on, deleted_on, sended, android) VALUES ('Q7CtPneus', 'Pneus', 'PN02', '', '', '', '', 'Usure et pression', '', '', '', '', '', '0', '0', '', '', '', '', '', '', '', '', '1', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '', '1', '0');
INSERT INTO CONTROLE (id, title_fr, reference, code_acces, nombre, compteur, quantite, commentaire, consigne, date_controle, echeance, _id_niveau, niveau_auto, conforme, urgent, options, rate, suite, vin, nom_auto, etat, agent, langue, pos, _id_login, _id_session, created_on, updated_on, deleted_on, sended, android) VALUES ('Q7CtFeux0', 'Feux', 'FE03', '', '', '', '', 'Avant et arrière', '', '', '', '', '', '0', '0', '', '', '', '', '', '', '', '', '2', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '', '1', '0');
INSERT INTO CONTROLE (id, title_fr, reference, code_acces, nombre, compteur, quantite, commentaire, consigne, date_controle, echeance, _id_niveau, niveau_auto, conforme, urgent, options, rate, suite, vin, nom_auto, etat, agent, langue, pos, _id_login, _id_session, created_on, updated_on, deleted_on, sended, android) VALUES ('Q7CtFrein', 'Freins', 'FR04', '', '', '', '', 'Disques et plaquettes', '', '', '', '', '', '0', '0', '', '', '', '', '', '', '', '', '3', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '', '1', '0');
CREATE TABLE CONTROLE_STORE (
  id TEXT PRIMARY KEY,
  rate TEXT,
  id_rel TEXT,
  _id_chassis TEXT,
  _id_session TEXT,
  _id_login TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT,
  sended TEXT,
  android TEXT
);
CREATE TABLE NIVEAU (
  id TEXT PRIMARY KEY,
  title_fr TEXT,
  title_en TEXT,
  pos TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT,
  sended TEXT,
  android TEXT
);
INSERT INTO NIVEAU (id, title_fr, title_en, pos, created_on, updated_on, deleted_on, sended, android) VALUES ('Q7NvFaibl', 'Faible', 'Faible', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '', '1', '0');
INSERT INTO NIVEAU (id, title_fr, title_en, pos, created_on, updated_on, deleted_on, sended, android) VALUES ('Q7NvMoyen', 'Moyen', 'Moyen', '2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '', '1', '0');
INSERT INTO NIVEAU (id, title_fr, title_en, pos, created_on, updated_on, deleted_on, sended, android) VALUES ('Q7NvEleve', 'Élevé', 'Élevé', '3', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '', '1', '0');
CREATE TABLE OPTION_CTRL (
  id TEXT PRIMARY KEY,
  title TEXT,
  pos TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO OPTION_CTRL (id, title, pos, created_on, updated_on, deleted_on) VALUES ('Q7OpPhoto', 'Photo prise', '0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO OPTION_CTRL (id, title, pos, created_on, updated_on, deleted_on) VALUES ('Q7OpClien', 'Client présent', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO OPTION_CTRL (id, title, pos, created_on, updated_on, deleted_on) VALUES ('Q7OpRetou', 'Retouche', '2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE SUITE_CTRL (
  id TEXT PRIMARY KEY,
  title_fr TEXT,
  title_en TEXT,
  id_page TEXT,
  pos TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO SUITE_CTRL (id, title_fr, title_en, id_page, pos, created_on, updated_on, deleted_on) VALUES ('Q7SuAucun', 'Aucune suite', 'Aucune suite', '', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO SUITE_CTRL (id, title_fr, title_en, id_page, pos, created_on, updated_on, deleted_on) VALUES ('Q7SuFiche', 'Voir la fiche', 'Voir la fiche', 'Q7PgCtVue', '2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE CONTROLE_file (
  id TEXT PRIMARY KEY,
  article_id TEXT,
  ext TEXT,
  name TEXT,
  pos TEXT,
  _id_session TEXT,
  _id_login TEXT,
  width_file TEXT,
  height_file TEXT,
  sended TEXT,
  android TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO CONTROLE_file (id, article_id, ext, name, pos, _id_session, _id_login, width_file, height_file, sended, android, created_on, updated_on, deleted_on) VALUES ('Q7FcCarro', 'Q7CtCarro', 'png', 'Q7FcCarro.png', '0', '', '', '48', '48', '1', '0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO CONTROLE_file (id, article_id, ext, name, pos, _id_session, _id_login, width_file, height_file, sended, android, created_on, updated_on, deleted_on) VALUES ('Q7FcPneus', 'Q7CtPneus', 'png', 'Q7FcPneus.png', '0', '', '', '48', '48', '1', '0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO CONTROLE_file (id, article_id, ext, name, pos, _id_session, _id_login, width_file, height_file, sended, android, created_on, updated_on, deleted_on) VALUES ('Q7FcFeux0', 'Q7CtFeux0', 'png', 'Q7FcFeux0.png', '0', '', '', '48', '48', '1', '0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- parcours (questionnaire) : pages Q7PgParL, Q7PgParc, Q7PgQuiz, emxVoys9 (reponse), QGcpQKTy (resultat)
CREATE TABLE parcours_pomme (
  id TEXT PRIMARY KEY,
  title_fr TEXT,
  subtitle_fr TEXT,
  pos TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT,
  sended TEXT,
  android TEXT
);
INSERT INTO parcours_pomme (id, title_fr, subtitle_fr, pos, created_on, updated_on, deleted_on, sended, android) VALUES ('Q7PaQuai', 'Sécurité sur le quai', 'Deux questions', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '', '1', '0');
CREATE TABLE parcours_pomme_etape (
  id TEXT PRIMARY KEY,
  _id_parcours_pomme TEXT,
  pos TEXT,
  title_fr TEXT,
  question_fr TEXT,
  question_en TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO parcours_pomme_etape (id, _id_parcours_pomme, pos, title_fr, question_fr, question_en, created_on, updated_on, deleted_on) VALUES ('Q7EtEpi1', 'Q7PaQuai', '1', 'Équipement', 'Quel équipement porter sur le quai ?', 'Quel équipement porter sur le quai ?', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO parcours_pomme_etape (id, _id_parcours_pomme, pos, title_fr, question_fr, question_en, created_on, updated_on, deleted_on) VALUES ('Q7EtVit2', 'Q7PaQuai', '2', 'Vitesse', 'Quelle est la vitesse maximale sur le quai ?', 'Quelle est la vitesse maximale sur le quai ?', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE reponse_pomme (
  id TEXT PRIMARY KEY,
  _id_etape TEXT,
  pos TEXT,
  title_fr TEXT,
  title_en TEXT,
  good TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO reponse_pomme (id, _id_etape, pos, title_fr, title_en, good, created_on, updated_on, deleted_on) VALUES ('Q7RpGil1', 'Q7EtEpi1', '1', 'Gilet et chaussures de sécurité', 'Gilet et chaussures de sécurité', 'true', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO reponse_pomme (id, _id_etape, pos, title_fr, title_en, good, created_on, updated_on, deleted_on) VALUES ('Q7RpCas1', 'Q7EtEpi1', '2', 'Casquette', 'Casquette', 'false', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO reponse_pomme (id, _id_etape, pos, title_fr, title_en, good, created_on, updated_on, deleted_on) VALUES ('Q7RpV301', 'Q7EtVit2', '1', '30 km/h', '30 km/h', 'false', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO reponse_pomme (id, _id_etape, pos, title_fr, title_en, good, created_on, updated_on, deleted_on) VALUES ('Q7RpV102', 'Q7EtVit2', '2', '10 km/h', '10 km/h', 'true', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE response_store (
  id TEXT PRIMARY KEY,
  id_question TEXT,
  id_response TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
-- ==== listes et formulaires (fin) ====

-- ==== envoi des donnees, fichiers, pointage, sessions et rappels (debut) ====
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN broadcast_name TEXT;
CREATE TABLE MODALE (
  id TEXT PRIMARY KEY,
  title_fr TEXT,
  text_fr TEXT,
  icon TEXT,
  background_color TEXT,
  _id_toolbar_bottom TEXT,
  hide_search_input TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
CREATE TABLE REMIND (
  id TEXT PRIMARY KEY,
  _id_session TEXT,
  created_on TEXT,
  repeat TEXT,
  function_name TEXT
);
CREATE TABLE RAPPORT (
  id TEXT PRIMARY KEY,
  title TEXT,
  commentaire TEXT,
  _id_session TEXT,
  _id_login TEXT,
  android TEXT,
  sended TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
CREATE TABLE RAPPORT_file (
  id TEXT PRIMARY KEY,
  article_id TEXT,
  ext TEXT,
  name TEXT,
  pos TEXT,
  _id_session TEXT,
  _id_login TEXT,
  android TEXT,
  sended TEXT,
  width_file TEXT,
  height_file TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
-- So1sYnOu : ecran de synchro sortante (page ocW3b6XP)
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('So1sYnOu', 'gui.sync_sqlite.SyncSqliteOutActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- Sl1dEtRk : formulaire diapo (suivi d'usage mymodel_stat.insert_tracker a chaque ouverture)
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Sl1dEtRk', 'gui.Slide.SlideActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- Rp1oRtFm : formulaire RAPPORT (network_record)
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Rp1oRtFm', '[{"item": {"id": "form", "table_name": "RAPPORT", "padding_zone": "20,20,20,0", "select_field": "[\"RAPPORT_title\", \"RAPPORT_commentaire\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Tb10SoTop', 'zone_button_top', '56', '#BBDEFB', 'Envoi haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc10SoBk1', 'Tb10SoTop', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc10SoTi2', 'Tb10SoTop', '2', 'false', 'title', 'Envoi des données', 'Sending data', '5', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc10SoFn3', 'Tb10SoTop', '3', 'false', 'btn_text', 'Terminer', 'Finish', '2', 'ButtonSyncServ', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Tb11RpTop', 'zone_button_top', '56', '#BBDEFB', 'Rapport haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc11RpBk1', 'Tb11RpTop', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc11RpTi2', 'Tb11RpTop', '2', 'false', 'title', 'Rapport', 'Report', '5', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc11RpOk3', 'Tb11RpTop', '3', 'false', 'btn_text', 'Enregistrer', 'Save', '2', 'RecordMe', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- NER4LHfy : modale de prise de service (mymodel_session.start_session, tpl id_modale_pointage) ;
-- Plus tard / Voir la mission vont a generic_activity (recepteur de GenericActivity : remind_later, RemindGoToActivityDirective)
INSERT INTO MODALE (id, title_fr, text_fr, icon, background_color, _id_toolbar_bottom, hide_search_input, created_on, updated_on, deleted_on) VALUES ('NER4LHfy', 'Prise de service', 'Mission commencée le {{session_date_french}} à {{session_hour_french}}h{{session_min_french}}, sans pointage de prise de service.', '', '', 'Tb12NrBot', 'true', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Tb12NrBot', 'zone_button_bottom', '56', '#BBDEFB', 'Prise de service bas', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc12NrPt1', 'Tb12NrBot', '1', 'false', 'btn_text', 'Pointer', 'Clock in', '3', 'PointageStart', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, broadcast_name, created_on, updated_on, deleted_on) VALUES ('Tc12NrRl2', 'Tb12NrBot', '2', 'false', 'btn_text', 'Plus tard', 'Later', '3', 'remind_later', 'generic_activity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, broadcast_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Tc12NrGo3', 'Tb12NrBot', '3', 'false', 'btn_text', 'Voir la mission', 'See the mission', '3', 'RemindGoToActivityDirective', 'generic_activity', '4PU951w8', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- Gd1rIdPt / Gr1dPtGe : ecran grille de la session, Fin de service ? (PointageEndAsk) ouvre la modale haXQjBkI
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Gd1rIdPt', 'gui.grid.GridActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Tb13GrTop', 'zone_button_top', '56', '#BBDEFB', 'Pointage haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc13GrBk1', 'Tb13GrTop', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc13GrTi2', 'Tb13GrTop', '2', 'false', 'title', 'Pointage', 'Clocking', '4', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc13GrEn3', 'Tb13GrTop', '3', 'false', 'btn_text', 'Fin de service ?', 'Clock out?', '3', 'PointageEndAsk', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO MODALE (id, title_fr, text_fr, icon, background_color, _id_toolbar_bottom, hide_search_input, created_on, updated_on, deleted_on) VALUES ('haXQjBkI', 'Fin de service', 'Terminer le service de la mission en cours ?', '', '', 'Tb14HaBot', 'true', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Tb14HaBot', 'zone_button_bottom', '56', '#BBDEFB', 'Fin de service bas', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc14HaOk1', 'Tb14HaBot', '1', 'false', 'btn_text', 'Terminer le service', 'Clock out', '5', 'PointageEndAndBack', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc14HaNo2', 'Tb14HaBot', '2', 'false', 'btn_text', 'Annuler', 'Cancel', '4', 'PointageEndCancel', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- ==== envoi des donnees, fichiers, pointage, sessions et rappels (fin) ====

-- ==== capture et medias (debut) ====
-- pages Q9PgRec (fiche PHOTO), Q9PgCam (camera), Q9PgGal (galerie), movieplayer, Q9PgScn (scan), Q9PgChs (chassis scanne),
-- Q9PgSig (signature), Q9PgSgc (signature controleur), ofv6KGnY (fin de signature), Q9PgPrt (impression), Q9PgSld (slide)
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN id_item TEXT;
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN name TEXT;
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q9TpCam', 'cam.MainCamActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q9TpGal', 'gui.Avatar.AvatarList', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q9TpMov', 'gui.movieplayer.movieplayerActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q9TpScn', 'gui.scan.ScanActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q9TpSig', 'gui.signature.signature', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q9TpSgc', 'gui.signature.signature_controleur', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q9TpPrt', 'gui.marchandise_print.MarchandiseToPrintListActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q9TpSld', 'gui.Slide.SlideActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q9PgRec', '[{"item": {"id": "form", "table_name": "PHOTO", "form_hide_label": "false", "select_field": "[\"PHOTO_titre\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q9PgChs', '[{"item": {"id": "form", "table_name": "CHASSIS", "form_hide_label": "false", "select_field": "[\"CHASSIS_nochassis\", \"CHASSIS_title\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('ofv6KGnY', '[{"item": {"id": "CreateGridIcon", "width_frame": "MATCH_PARENT", "height_frame": "LEFT", "column_number": "2", "height_grid_dip": "120", "id_style_menu": "St1MnTil"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q9PgCap0', '[{"item": {"id": "CreateGridIcon", "width_frame": "MATCH_PARENT", "height_frame": "LEFT", "column_number": "2", "height_grid_dip": "120", "id_style_menu": "St1MnTil"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbRec', 'zone_button_top', '56', '#BBDEFB', 'Fiche photo haut', '10', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbCap0', 'zone_button_top', '56', '#BBDEFB', 'Captures haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbCam', 'zone_button_bottom', '56', '#BBDEFB', 'Camera bas', '14', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbGal', 'zone_button_top', '56', '#BBDEFB', 'Galerie haut', '8', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbScn', 'zone_button_top', '56', '#BBDEFB', 'Scan haut', '8', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbChs', 'zone_button_top', '56', '#BBDEFB', 'Chassis haut', '8', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbSig', 'zone_button_bottom', '56', '#BBDEFB', 'Signature bas', '8', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbSgc', 'zone_button_top', '56', '#BBDEFB', 'Signature controleur haut', '8', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbEnd', 'zone_button_top', '56', '#BBDEFB', 'Fin signature haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbPrt', 'zone_button_top', '56', '#BBDEFB', 'Impression haut', '8', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcRecBk', 'Q9TbRec', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcRecPh', 'Q9TbRec', '2', 'false', 'btn_text', 'Photo', 'Photo', '2', '', 'Q9PgCam', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcRecGa', 'Q9TbRec', '3', 'false', 'btn_text', 'Galerie', 'Gallery', '2', '', 'Q9PgGal', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcRecSg', 'Q9TbRec', '4', 'false', 'btn_text', 'Signer', 'Sign', '2', '', 'Q9PgSig', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcRecOk', 'Q9TbRec', '5', 'false', 'btn_text', 'Enregistrer', 'Save', '2', 'RecordMe', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcCapBk', 'Q9TbCap0', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcCapTi', 'Q9TbCap0', '2', 'false', 'title', 'Captures', 'Captures', '7', '', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcCamBk', 'Q9TbCam', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcCamPh', 'Q9TbCam', '2', 'false', 'btn_text', 'Déclencher', 'Shoot', '2', 'take_photo', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcCamMv', 'Q9TbCam', '3', 'false', 'btn_text', 'Vidéo', 'Video', '2', 'take_movie', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcCamSw', 'Q9TbCam', '4', 'false', 'btn_text', 'Caméra', 'Camera', '2', 'switch', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcCamFl', 'Q9TbCam', '5', 'false', 'btn_text', 'Flash', 'Flash', '2', 'flash', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcCamFa', 'Q9TbCam', '6', 'false', 'btn_text', 'Mode flash', 'Flash mode', '2', 'flash_auto', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcCamFi', 'Q9TbCam', '7', 'false', 'btn_text', 'Terminer', 'Done', '2', 'FinishPhoto', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcGalBk', 'Q9TbGal', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcGalCo', 'Q9TbGal', '2', 'false', 'btn_text', '3 colonnes', '3 columns', '3', 'setNumColumns', '', '3', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcGalSc', 'Q9TbGal', '3', 'false', 'btn_text', 'Capture', 'Screenshot', '3', 'take_screenshot', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcScnBk', 'Q9TbScn', '1', 'false', 'btn_text', 'Retour', 'Back', '3', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcScnCl', 'Q9TbScn', '2', 'false', 'btn_text', 'Effacer le VIN', 'Clear VIN', '5', 'BackDirectiveClearVin', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcChsBk', 'Q9TbChs', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcChsTi', 'Q9TbChs', '2', 'false', 'title', 'Châssis scanné', 'Scanned chassis', '6', '', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcSigCl', 'Q9TbSig', '1', 'false', 'btn_text', 'Effacer', 'Clear', '3', 'Clear', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcSigOk', 'Q9TbSig', '2', 'false', 'btn_text', 'Valider', 'Validate', '3', 'RecordMe', 'Q9PgGal', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcSigBk', 'Q9TbSig', '3', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcSgcBk', 'Q9TbSgc', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcSgcTi', 'Q9TbSgc', '2', 'false', 'title', 'Remise des véhicules', 'Vehicle hand-over', '6', '', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcEndTi', 'Q9TbEnd', '1', 'false', 'title', 'Signature enregistrée', 'Signature saved', '9', '', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcPrtBk', 'Q9TbPrt', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcPrtSw', 'Q9TbPrt', '2', 'false', 'btn_text', 'Imprimés', 'Printed', '3', 'switch', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcPrtOk', 'Q9TbPrt', '3', 'false', 'btn_text', 'Valider', 'Validate', '3', 'validate', 'Q9PgSgc', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE PHOTO (
  id TEXT PRIMARY KEY,
  titre TEXT,
  _id_session TEXT,
  _id_login TEXT,
  sended TEXT,
  android TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
CREATE TABLE PHOTO_file (
  id TEXT PRIMARY KEY,
  name TEXT,
  article_id TEXT,
  ext TEXT,
  pos TEXT,
  _id_session TEXT,
  _id_login TEXT,
  sended TEXT,
  android TEXT,
  width_file TEXT,
  height_file TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
CREATE TABLE SIGNATURE (
  id TEXT PRIMARY KEY,
  _id_login TEXT,
  _id_session TEXT,
  chassis_array TEXT,
  text TEXT,
  nom TEXT,
  designation TEXT,
  sended TEXT,
  android TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
CREATE TABLE SIGNATURE_file (
  id TEXT PRIMARY KEY,
  name TEXT,
  article_id TEXT,
  ext TEXT,
  pos TEXT,
  _id_session TEXT,
  _id_login TEXT,
  sended TEXT,
  android TEXT,
  width_file TEXT,
  height_file TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
CREATE TABLE SCREENSHOT (
  id TEXT PRIMARY KEY,
  title_fr TEXT,
  _id_screenstory TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
CREATE TABLE SCREENSHOT_file (
  id TEXT PRIMARY KEY,
  name TEXT,
  article_id TEXT,
  ext TEXT,
  pos TEXT,
  sended TEXT,
  android TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
CREATE TABLE SLIDESHOW (
  id TEXT PRIMARY KEY,
  title_fr TEXT,
  time TEXT,
  pos TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
CREATE TABLE SLIDESHOW_file (
  id TEXT PRIMARY KEY,
  article_id TEXT,
  ext TEXT,
  pos TEXT,
  _id_session TEXT,
  width_file TEXT,
  height_file TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO PHOTO (id, titre, _id_session, _id_login, sended, android, created_on, updated_on, deleted_on) VALUES ('Q9PhRec01', 'Façade nord', '', 'Lu7dEm01', '1', '0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO PHOTO_file (id, name, article_id, ext, pos, _id_session, _id_login, sended, android, width_file, height_file, created_on, updated_on, deleted_on) VALUES ('Q9PfImg01', 'Q9PfImg01', 'Q9PhRec01', 'png', '1', '', 'Lu7dEm01', '1', '0', '96', '96', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO PHOTO_file (id, name, article_id, ext, pos, _id_session, _id_login, sended, android, width_file, height_file, created_on, updated_on, deleted_on) VALUES ('Q9PfMov01', 'Q9PfMov01', 'Q9PhRec01', 'mp4', '2', '', 'Lu7dEm01', '1', '0', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO SLIDESHOW (id, title_fr, time, pos, created_on, updated_on, deleted_on) VALUES ('Q9SlBienv', 'Bienvenue', '3', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO SLIDESHOW (id, title_fr, time, pos, created_on, updated_on, deleted_on) VALUES ('Q9SlConsi', 'Consignes de sécurité', '2', '2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO SLIDESHOW (id, title_fr, time, pos, created_on, updated_on, deleted_on) VALUES ('Q9SlBonne', 'Bonne journée', '', '3', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO SLIDESHOW_file (id, article_id, ext, pos, _id_session, width_file, height_file, created_on, updated_on, deleted_on) VALUES ('Q9SfBienv', 'Q9SlBienv', 'png', '1', '', '96', '96', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO SLIDESHOW_file (id, article_id, ext, pos, _id_session, width_file, height_file, created_on, updated_on, deleted_on) VALUES ('Q9SfConsi', 'Q9SlConsi', 'png', '1', '', '96', '96', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO SLIDESHOW_file (id, article_id, ext, pos, _id_session, width_file, height_file, created_on, updated_on, deleted_on) VALUES ('Q9SfBonne', 'Q9SlBonne', 'png', '1', '', '96', '96', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- picto btn_close (suppression d'une vignette)
INSERT INTO graphisme_smartphone (id, title_fr, created_on, updated_on, deleted_on) VALUES ('btn_close', 'Supprimer', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file (id, article_id, ext, pos, _id_session, width_file, height_file, sended, created_on, updated_on, deleted_on) VALUES ('Q9GfClose', 'btn_close', 'png', '0', '', '48', '48', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- page video Q9PgVid (l'image ouvre le lecteur sur la video du diaporama, lue en flux)
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Q9TpWeb', 'gui.WebView.WebViewActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q9PgSlL', '[{"item": {"id": "form_to_display", "table_name_form": "SLIDESHOW", "hide_label": "true", "sql_raw": "SELECT * FROM SLIDESHOW WHERE id = {{id_selected}}", "select_field": "[\"SLIDESHOW_title_fr\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbSlTop', 'zone_button_top', '48', '#E3F2FD', 'Diaporamas haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbSlRow', 'zone_button_adapter', '48', '#E3F2FD', 'Ligne diaporama', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q9TcSlBck', 'Q9TbSlTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Q9TcSlTit', 'Q9TbSlTop', '2', 'false', 'title', 'Diaporamas', 'Diaporamas', '7', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Q9TcSlOuv', 'Q9TbSlRow', '1', 'false', 'btn_text', 'Ouvrir', 'Ouvrir', '2', '', 'Q9PgVid', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('Q9PgVid', '[{"item": {"id": "movieplayer", "table_name": "SLIDESHOW", "width_frame": "MATCH_PARENT", "height_frame": "220", "height_zone_img_dip": "180"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbVid', 'zone_button_top', '56', '#BBDEFB', 'Video haut', '8', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcVidBk', 'Q9TbVid', '1', 'false', 'btn_text', 'Retour', 'Back', '2', 'BackDirective', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, created_on, updated_on, deleted_on) VALUES ('Q9TcVidTi', 'Q9TbVid', '2', 'false', 'title', 'Diaporama', 'Slideshow', '6', '', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Q9TbMov', 'zone_button_top', '56', '#BBDEFB', 'Lecteur haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, id_item, name, broadcast_name, created_on, updated_on, deleted_on) VALUES ('Q9TcMovSl', 'Q9TbMov', '1', 'false', 'btn_text', 'Lancer le diaporama', 'Start the slideshow', '9', 'startslide', '', '', 'startslide', 'generic_act', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO SLIDESHOW_file (id, article_id, ext, pos, _id_session, width_file, height_file, created_on, updated_on, deleted_on) VALUES ('Q9SfVideo', 'Q9SlBienv', 'mp4', '2', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO SLIDESHOW_file (id, article_id, ext, pos, _id_session, width_file, height_file, created_on, updated_on, deleted_on) VALUES ('Q9SfVidCo', 'Q9SlConsi', 'mp4', '2', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- seconde fiche photo (image et video au back-office seulement)
INSERT INTO PHOTO (id, titre, _id_session, _id_login, sended, android, created_on, updated_on, deleted_on) VALUES ('Q9PhRec02', 'Portail', '', 'Lu7dEm01', '1', '0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO PHOTO_file (id, name, article_id, ext, pos, _id_session, _id_login, sended, android, width_file, height_file, created_on, updated_on, deleted_on) VALUES ('Q9PfImg02', 'Q9PfImg02', 'Q9PhRec02', 'png', '1', '', 'Lu7dEm01', '1', '0', '96', '96', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO PHOTO_file (id, name, article_id, ext, pos, _id_session, _id_login, sended, android, width_file, height_file, created_on, updated_on, deleted_on) VALUES ('Q9PfMov02', 'Q9PfMov02', 'Q9PhRec02', 'mp4', '2', '', 'Lu7dEm01', '1', '0', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- ==== capture et medias (fin) ====

-- ==== carte, couches, itinéraire, réserves (debut) ====
-- pages M8PgSess (missions) -> M8PgCarte (carte) ; bulle d'un châssis -> réserves (LIegdM9u), M8PgZones (grille, Eezz6gE3), M8PgSchem (schéma, LGqgOwl7)
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('M8TpCarte', 'gui.map.map', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('M8TpGrid', 'gui.grid.GridActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('M8TpSchem', 'gui.reserve.SchemaReserveActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('M8TpList', 'gui.GenericList.GenericListActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE SRC_MAP (
  id TEXT PRIMARY KEY,
  title TEXT,
  url TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO SRC_MAP (id, title, url, created_on, updated_on, deleted_on) VALUES ('RwDhoZOW', 'Tuiles z/x/y', 'http://127.0.0.1:8765/tiles/', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE LAYER_MAP (
  id TEXT PRIMARY KEY,
  title TEXT,
  table_name TEXT,
  icon TEXT,
  icon_start TEXT,
  icon_end TEXT,
  anchor_poi TEXT,
  _id_toolbar TEXT,
  select_field TEXT,
  auto_refresh_network TEXT,
  req TEXT,
  color_vector TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO LAYER_MAP (id, title, table_name, icon, icon_start, icon_end, anchor_poi, _id_toolbar, select_field, auto_refresh_network, req, color_vector, created_on, updated_on, deleted_on) VALUES ('M8LyChass', 'Châssis', 'CHASSIS', 'Ic7cHs01', 'Ic7cHs01', '', 'center|bottom', 'M8TbMpBub', '["CHASSIS_nochassis","CHASSIS_title"]', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO LAYER_MAP (id, title, table_name, icon, icon_start, icon_end, anchor_poi, _id_toolbar, select_field, auto_refresh_network, req, color_vector, created_on, updated_on, deleted_on) VALUES ('M8LyHardw', 'Appareils', 'HARDWARE', 'Ic5sEs9n', 'Ic5sEs9n', '', 'center|center', '', '', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO LAYER_MAP (id, title, table_name, icon, icon_start, icon_end, anchor_poi, _id_toolbar, select_field, auto_refresh_network, req, color_vector, created_on, updated_on, deleted_on) VALUES ('M8LyHwLive', 'Appareils (suivi)', 'HARDWARE', 'Ic5sEs9n', 'Ic5sEs9n', '', 'center|center', '', '', 'true', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO LAYER_MAP (id, title, table_name, icon, icon_start, icon_end, anchor_poi, _id_toolbar, select_field, auto_refresh_network, req, color_vector, created_on, updated_on, deleted_on) VALUES ('M8LyItine', 'Itinéraire', 'iti_tmp_user', 'Ic5sEs9n', 'Ic7cHs01', 'Ic7cHs01', 'center|center', '', '', '', 'SELECT * FROM iti_tmp_user ORDER BY CAST(pos AS INTEGER)', '#1565C0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE iti_tmp_user_vector (
  id TEXT PRIMARY KEY,
  id_rel TEXT,
  data_pref TEXT,
  _id_login TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbSsTop', 'zone_button_top', '48', '#E8F5E9', 'Missions haut', '9', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbSsRow', 'zone_button_adapter', '48', '#E8F5E9', 'Ligne mission', '9', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbMpTop', 'zone_button_top', '48', '#E8F5E9', 'Carte haut', '9', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbMpBot', 'zone_button_bottom', '48', '#E8F5E9', 'Carte bas', '9', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbMpBub', '', '48', '#E8F5E9', 'Bulle châssis', '9', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbMpPop', '', '48', '#E8F5E9', 'Quitter la réserve', '9', 'Réserve en cours', 'Réserve en cours', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbRsTop', 'zone_button_top', '48', '#E8F5E9', 'Réserves haut', '9', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbRsRow', 'zone_button_adapter', '48', '#E8F5E9', 'Ligne réserve', '9', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbGrTop', 'zone_button_top', '48', '#E8F5E9', 'Zones haut', '9', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('M8TbScTop', 'zone_button_top', '48', '#E8F5E9', 'Schéma haut', '9', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, text_fr, text_en, created_on, updated_on, deleted_on) VALUES ('4xOZmFsY', '', '48', '#E8F5E9', 'Sans photo', '9', 'Enregistrer la réserve sans photo ?', 'Enregistrer la réserve sans photo ?', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcSsBck', 'M8TbSsTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcSsTit', 'M8TbSsTop', '2', 'false', 'title', 'Missions', 'Missions', '7', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcSsMap', 'M8TbSsRow', '1', 'false', 'btn_text', 'Carte', 'Carte', '2', 'GoToActivityDirective', 'M8PgCarte', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcMpBck', 'M8TbMpTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcMpTit', 'M8TbMpTop', '2', 'false', 'title', 'Carte', 'Carte', '7', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcMpInf', 'M8TbMpTop', '3', 'false', 'btn_text', 'Infos', 'Infos', '2', 'ShowInfo', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcMbChs', 'M8TbMpBot', '1', 'false', 'btn_text', 'Châssis', 'Châssis', '2', 'show_chassis', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcMbPos', 'M8TbMpBot', '2', 'false', 'btn_text', 'Position', 'Position', '2', 'show_my_position', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcMbTrk', 'M8TbMpBot', '3', 'false', 'btn_text', 'Trace', 'Trace', '2', 'show_track', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcMbClr', 'M8TbMpBot', '4', 'false', 'btn_text', 'Effacer', 'Effacer', '2', 'clear_path', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcMbInc', 'M8TbMpBot', '5', 'false', 'btn_text', 'Incident', 'Incident', '2', 'AddIncident', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcBbRes', 'M8TbMpBub', '1', 'false', 'btn_text', 'Réserves', 'Réserves', '2', 'showSortPopup', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcBbGps', 'M8TbMpBub', '3', 'false', 'btn_text', 'Navigation', 'Navigation', '2', 'CreateItiGoogle', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcBbFic', 'M8TbMpBub', '4', 'false', 'btn_text', 'Fiche', 'Fiche', '2', 'modale_poi', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcBbZon', 'M8TbMpBub', '5', 'false', 'btn_text', 'Zones', 'Zones', '2', 'GoToActivityDirectiveSelected', 'M8PgZones', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcBbSch', 'M8TbMpBub', '6', 'false', 'btn_text', 'Schéma', 'Schéma', '2', 'GoToActivityDirectiveSelected', 'M8PgSchem', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcPpRec', 'M8TbMpPop', '1', 'false', 'btn_text', 'Enregistrer', 'Enregistrer', '2', 'RecordMe', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcPpQui', 'M8TbMpPop', '2', 'false', 'btn_text', 'Quitter sans enregistrer', 'Quitter sans enregistrer', '2', 'confirm_nosave', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcRsFer', 'M8TbRsTop', '1', 'false', 'btn_text', 'Fermer', 'Fermer', '2', 'CancelModal', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcRsTit', 'M8TbRsTop', '2', 'false', 'title', 'Réserves', 'Réserves', '7', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcRsRec', 'M8TbRsTop', '3', 'false', 'btn_text', 'Enregistrer', 'Enregistrer', '2', 'RecordMe', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcRsNos', 'M8TbRsTop', '4', 'false', 'btn_text', 'Annuler', 'Annuler', '2', 'confirm_nosave', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcRrEdt', 'M8TbRsRow', '1', 'false', 'btn_text', 'Modifier', 'Modifier', '2', 'EditMeFragment', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcRrDel', 'M8TbRsRow', '2', 'false', 'btn_text', 'Supprimer', 'Supprimer', '2', 'DeleteMeReserve', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcGrBck', 'M8TbGrTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcGrTit', 'M8TbGrTop', '2', 'false', 'title', 'Zones', 'Zones', '7', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcGrRes', 'M8TbGrTop', '3', 'false', 'btn_text', 'Réserves', 'Réserves', '2', 'showSortPopup', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcScBck', 'M8TbScTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcScTit', 'M8TbScTop', '2', 'false', 'title', 'Schéma', 'Schéma', '7', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcScRes', 'M8TbScTop', '3', 'false', 'btn_text', 'Réserves', 'Réserves', '2', 'showSortPopup', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcNpNon', '4xOZmFsY', '1', 'false', 'btn_text', 'Non', 'Non', '2', 'cancel', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('M8TcNpOui', '4xOZmFsY', '2', 'false', 'btn_text', 'Oui', 'Oui', '2', 'RecordMe', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('M8PgSess', '[{"item": {"id": "form_to_display", "table_name_form": "SESSION", "hide_label": "true", "sql_raw": "SELECT * FROM SESSION WHERE id = {{id_selected}}", "select_field": "[\"SESSION_title\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('M8PgZones', '[{"item": {"id": "formview", "table_name": "CHASSIS", "form_hide_label": "false", "select_field": "[\"CHASSIS_nochassis\",\"CHASSIS_title\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('M8PgSchem', '[{"item": {"id": "formview", "table_name": "CHASSIS", "form_hide_label": "false", "select_field": "[\"CHASSIS_nochassis\",\"CHASSIS_title\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE RESERVES (
  id TEXT PRIMARY KEY,
  _id_chassis TEXT,
  _id_session TEXT,
  _id_login TEXT,
  _id_elements TEXT,
  _id_typologies TEXT,
  _id_dommages TEXT,
  _id_gravite TEXT,
  _id_tailledommage TEXT,
  title TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT,
  sended TEXT,
  android TEXT
);
CREATE TABLE CLIENTS (
  id TEXT PRIMARY KEY,
  nom TEXT,
  _id_dommages TEXT,
  _id_gravite TEXT,
  _id_tailledommage TEXT,
  _id_typologies TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO CLIENTS (id, nom, _id_dommages, _id_gravite, _id_tailledommage, _id_typologies, created_on, updated_on, deleted_on) VALUES ('M8ClPort', 'Port du Havre', 'M8DmChoc', 'M8GvFaib', 'M8TdPeti', 'M8TyCarr', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE MARQUES (
  id TEXT PRIMARY KEY,
  nom TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO MARQUES (id, nom, created_on, updated_on, deleted_on) VALUES ('M8MqRena', 'Renault', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO MARQUES (id, nom, created_on, updated_on, deleted_on) VALUES ('M8MqPeug', 'Peugeot', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE LOGIN_MARQUES (
  id TEXT PRIMARY KEY,
  login TEXT,
  marques TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO LOGIN_MARQUES (id, login, marques, created_on, updated_on, deleted_on) VALUES ('M8LmRena', 'Lu7dEm01', 'M8MqRena', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO LOGIN_MARQUES (id, login, marques, created_on, updated_on, deleted_on) VALUES ('M8LmPeug', 'Lu7dEm01', 'M8MqPeug', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE MODELES (
  id TEXT PRIMARY KEY,
  nom TEXT,
  vinprefix TEXT,
  _id_marques TEXT,
  _id_marchandise TEXT,
  _id_usines TEXT,
  observation TEXT,
  _id_depart TEXT,
  frequence TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO MODELES (id, nom, vinprefix, _id_marques, _id_marchandise, _id_usines, observation, _id_depart, frequence, created_on, updated_on, deleted_on) VALUES ('M8MoClio', 'Clio V', 'VF1RFB', 'M8MqRena', '', '', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO MODELES (id, nom, vinprefix, _id_marques, _id_marchandise, _id_usines, observation, _id_depart, frequence, created_on, updated_on, deleted_on) VALUES ('M8Mo0208', '208', 'VF3MRH', 'M8MqPeug', '', '', '', '', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE ELEMENTS (
  id TEXT PRIMARY KEY,
  nom TEXT,
  zone TEXT,
  _id_clients TEXT,
  _id_marques TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO ELEMENTS (id, nom, zone, _id_clients, _id_marques, created_on, updated_on, deleted_on) VALUES ('M8ElCapo', 'Capot', 'ENS', 'M8ClPort', 'M8MqRena', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO ELEMENTS (id, nom, zone, _id_clients, _id_marques, created_on, updated_on, deleted_on) VALUES ('M8ElAile', 'Aile avant gauche', 'ENS', 'M8ClPort', 'M8MqRena', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO ELEMENTS (id, nom, zone, _id_clients, _id_marques, created_on, updated_on, deleted_on) VALUES ('M8ElRetr', 'Rétroviseur', 'ACC', 'M8ClPort', 'M8MqRena', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO ELEMENTS (id, nom, zone, _id_clients, _id_marques, created_on, updated_on, deleted_on) VALUES ('M8ElPare', 'Pare-brise', 'ENS', 'M8ClPort', '', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE DOMMAGES (
  id TEXT PRIMARY KEY,
  nom TEXT,
  _id_clients TEXT,
  _id_marques TEXT,
  value_default TEXT,
  ordre TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO DOMMAGES (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8DmRayu', 'Rayure', 'M8ClPort', 'M8MqRena', '1', '2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO DOMMAGES (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8DmBoss', 'Bosse', 'M8ClPort', 'M8MqRena', '0', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO DOMMAGES (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8DmChoc', 'Choc', 'M8ClPort', '0', '0', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE GRAVITE (
  id TEXT PRIMARY KEY,
  nom TEXT,
  _id_clients TEXT,
  _id_marques TEXT,
  value_default TEXT,
  ordre TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO GRAVITE (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8GvMaje', 'Majeure', 'M8ClPort', 'M8MqRena', '0', '2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO GRAVITE (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8GvLege', 'Légère', 'M8ClPort', 'M8MqRena', '0', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO GRAVITE (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8GvFaib', 'Faible', 'M8ClPort', '', '0', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE TYPOLOGIES (
  id TEXT PRIMARY KEY,
  nom TEXT,
  _id_clients TEXT,
  _id_marques TEXT,
  value_default TEXT,
  ordre TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO TYPOLOGIES (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8TyPein', 'Peinture', 'M8ClPort', 'M8MqRena', '0', '2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TYPOLOGIES (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8TyCarr', 'Carrosserie', 'M8ClPort', 'M8MqRena', '1', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TYPOLOGIES (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8TyVitr', 'Vitrage', 'M8ClPort', '', '0', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE TAILLEDOMMAGE (
  id TEXT PRIMARY KEY,
  nom TEXT,
  _id_clients TEXT,
  _id_marques TEXT,
  value_default TEXT,
  ordre TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO TAILLEDOMMAGE (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8TdGran', 'Grande', 'M8ClPort', '', '0', '2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TAILLEDOMMAGE (id, nom, _id_clients, _id_marques, value_default, ordre, created_on, updated_on, deleted_on) VALUES ('M8TdPeti', 'Petite', 'M8ClPort', '', '0', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- listes de choix : transporteurs du mode de transport du contrôle, navires du transporteur, destinataires (profil 14) du client
CREATE TABLE CONTROLES (
  id TEXT PRIMARY KEY,
  nom TEXT,
  typtransport TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO CONTROLES (id, nom, typtransport, created_on, updated_on, deleted_on) VALUES ('M8CtNavi', 'Contrôle navire', 'maritime', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE TRANSPORTEURS (
  id TEXT PRIMARY KEY,
  nom TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO TRANSPORTEURS (id, nom, created_on, updated_on, deleted_on) VALUES ('M8TrMari', 'Marfret', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TRANSPORTEURS (id, nom, created_on, updated_on, deleted_on) VALUES ('M8TrCmaC', 'CMA CGM', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TRANSPORTEURS (id, nom, created_on, updated_on, deleted_on) VALUES ('M8TrGefc', 'Gefco', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE TRANSPORTEURS_MODETRANSPORT (
  id TEXT PRIMARY KEY,
  transporteurs TEXT,
  modetransport TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO TRANSPORTEURS_MODETRANSPORT (id, transporteurs, modetransport, created_on, updated_on, deleted_on) VALUES ('M8TmMari', 'M8TrMari', 'maritime', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TRANSPORTEURS_MODETRANSPORT (id, transporteurs, modetransport, created_on, updated_on, deleted_on) VALUES ('M8TmCmaC', 'M8TrCmaC', 'maritime', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TRANSPORTEURS_MODETRANSPORT (id, transporteurs, modetransport, created_on, updated_on, deleted_on) VALUES ('M8TmGefc', 'M8TrGefc', 'routier', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE NAVIRES (
  id TEXT PRIMARY KEY,
  nom TEXT,
  _id_transporteurs TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO NAVIRES (id, nom, _id_transporteurs, created_on, updated_on, deleted_on) VALUES ('M8NvDouc', 'Douce France', 'M8TrMari', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO NAVIRES (id, nom, _id_transporteurs, created_on, updated_on, deleted_on) VALUES ('M8NvArca', 'Arcadia', 'M8TrMari', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO NAVIRES (id, nom, _id_transporteurs, created_on, updated_on, deleted_on) VALUES ('M8NvMarc', 'Marco Polo', 'M8TrCmaC', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
CREATE TABLE LOGIN_CLIENTS (
  id TEXT PRIMARY KEY,
  login TEXT,
  clients TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO LOGIN_CLIENTS (id, login, clients, created_on, updated_on, deleted_on) VALUES ('M8LcAdmi', 'Lu8aDm02', 'M8ClPort', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- fiche du châssis de la bulle (modale_poi)
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN _id_modale TEXT;
UPDATE TOOLBAR_CHILDREN SET _id_modale = 'M8MdChas' WHERE id = 'M8TcBbFic';
INSERT INTO MODALE (id, title_fr, text_fr, icon, background_color, _id_toolbar_bottom, hide_search_input, created_on, updated_on, deleted_on) VALUES ('M8MdChas', 'Châssis', 'Châssis {{id_selected_CHASSIS}} choisi', '', '', '', 'true', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- ==== carte, couches, itinéraire, réserves (fin) ====
-- ==== accueil, navigation, barres, modales, historique, grilles (debut) ====
-- pages (smartphone_data.json) : N6PgNav0 navigation (tuile de l'accueil), N6PgSup0 controleurs (tuile ["ctrl"]), N6PgWdg0 widgets,
-- hnE8tMCY grille des zones (pastille de scan), GRXmfoDk liste-grille des notes (pastille CircleView), N6PgCli0 terminal de la mission
-- (liste de choix), N6PgLst0 cloture des missions (boutons par ligne),
-- N6PgPrt0 remise, N6PgMoi0 mon profil, N6PgChs0 fiche chassis, modalform (autre valeur d'une liste de choix)
-- colonnes ajoutees seulement si elles manquent encore
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN type_login TEXT;
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN msg_text TEXT;
ALTER TABLE TOOLBAR_CHILDREN ADD COLUMN _id_toolbar_bottom TEXT;
ALTER TABLE MODALE ADD COLUMN _id_toolbar_top TEXT;
ALTER TABLE MODALE ADD COLUMN list_selected_field TEXT;
ALTER TABLE style_smartphone ADD COLUMN background_color TEXT;
ALTER TABLE style_smartphone ADD COLUMN background_file_parent TEXT;
ALTER TABLE style_smartphone ADD COLUMN rounded TEXT;
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('N6TpGrid', 'gui.grid.GridActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('N6TpGlst', 'gui.grid_list.GridListActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('N6TpPrt0', 'gui.marchandise_print.MarchandiseToPrintListActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('N6TpList', 'gui.GenericList.GenericListActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('aGud3Hd5', 'gui.home.HomeActivity2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('N6PgNav0', '[{"item": {"id": "CreateGridIcon", "width_frame": "MATCH_PARENT", "height_frame": "LEFT", "column_number": "2", "height_grid_dip": "120", "id_style_menu": "St1MnTil"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('N6PgSup0', '[{"item": {"id": "subtitle", "subtitle_fr": "Espace contrôleur", "padding_zone": "0,10,0,0", "height_frame": "40"}}, {"item": {"id": "CreateGridIcon", "width_frame": "MATCH_PARENT", "height_frame": "LEFT", "column_number": "2", "height_grid_dip": "120", "id_style_menu": "St1MnTil"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('iFN5Lwbh', '[{"item": {"id": "subtitle", "subtitle_fr": "Espace membre", "padding_zone": "0,10,0,0", "height_frame": "40"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('5R3jNwGb', '[{"item": {"id": "subtitle", "subtitle_fr": "Espace visiteur", "padding_zone": "0,10,0,0", "height_frame": "40"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('G6GUKHol', '[{"item": {"id": "subtitle", "subtitle_fr": "Aucune mission choisie", "padding_zone": "0,10,0,0", "height_frame": "40"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('N6PgWdg0', '[{"item": {"id": "subtitle", "subtitle_fr": "Tableau de bord", "padding_zone": "0,10,0,0", "height_frame": "40"}}, {"item": {"id": "webview", "text_fr": "<p>Consignes du jour : contrôler chaque zone.</p>", "height_frame": "60"}}, {"item": {"id": "twoway", "table_name": "SESSION", "sql_raw": "SELECT * FROM SESSION WHERE deleted_on = '''' ORDER BY title", "column_grid": "2", "height_frame": "80"}}, {"item": {"id": "gridview", "table_name": "graphisme_smartphone", "column_number": "1", "width_frame": "MATCH_PARENT", "height_frame": "120", "request_raw": "SELECT id, ''Zones à contrôler'' AS title_fr, ''hnE8tMCY'' AS _id_page, ''GoToActivityDirective'' AS function_name FROM graphisme_smartphone WHERE id = ''N6IcBan0''", "id_style_menu": "N6StBan0", "height_image_background": "100", "gradient_color": "rgba(0,0,0,0);rgba(0,0,0,0.80)"}}, {"item": {"id": "rating", "sql_raw": "SELECT * FROM CONTROLE_STORE WHERE _id_chassis = {{id_selected}}"}}, {"item": {"id": "slide_show", "sql_raw_parent": "SELECT * FROM graphisme_smartphone WHERE id = ''N6IcBan0''", "sql_raw_children": "SELECT * FROM graphisme_smartphone WHERE id IN (''N6IcBan0'',''N6IcNav0'')"}}, {"item": {"id": "formview", "table_name": "LOGIN", "form_hide_label": "false", "sql_raw": "SELECT * FROM LOGIN WHERE id = {{id_login}}", "select_field": "[\"LOGIN_nom\"]"}}, {"item": {"id": "imageview", "table_name": "graphisme_smartphone", "id_image": "N6IcNav0", "width_image": "MATCH_PARENT", "height_image": "60", "height_frame": "60"}}, {"item": {"id": "CreateGridIcon", "width_frame": "MATCH_PARENT", "height_frame": "LEFT", "column_number": "2", "height_grid_dip": "100", "id_style_menu": "St1MnTil"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('hnE8tMCY', '[{"item": {"id": "CreateGridIcon", "width_frame": "MATCH_PARENT", "height_frame": "LEFT", "column_number": "2", "height_grid_dip": "110", "id_style_menu": "St1MnTil", "table_name": "CHASSIS", "request_raw": "SELECT *, nochassis AS title_fr, ''Modèle '' || title AS text FROM CHASSIS WHERE deleted_on = '''' ORDER BY nochassis", "id_icon_badge": "N6IcScn0", "click_function_name": "ShowInfo"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('GRXmfoDk', '[{"item": {"id": "CreateGridIcon", "width_frame": "MATCH_PARENT", "height_frame": "LEFT", "column_number": "2", "height_grid_dip": "110", "id_style_menu": "St1MnTil", "table_name": "CHASSIS", "request_raw": "SELECT *, nochassis AS title_fr, ''Modèle '' || title AS text FROM CHASSIS WHERE deleted_on = '''' ORDER BY nochassis", "id_icon_badge": "N6IcScn0", "click_function_name": "GoToActivityDirective", "click_id_page": "N6PgChs0"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('N6PgMoi0', '[{"item": {"id": "form", "table_name": "LOGIN", "form_hide_label": "false", "select_field": "[\"LOGIN_nom\",\"LOGIN_prenom\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('N6PgCli0', '[{"item": {"id": "form", "table_name": "SESSION", "form_hide_label": "false", "select_field": "[\"SESSION_title\",\"SESSION__id_terminal\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('N6PgLst0', '[{"item": {"id": "form_to_display", "table_name_form": "SESSION", "hide_label": "true", "sql_raw": "SELECT * FROM SESSION WHERE id = {{id_selected}}", "select_field": "[\"SESSION_title\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO smartphone_widget_setup (id, json, created_on, updated_on, deleted_on) VALUES ('N6PgChs0', '[{"item": {"id": "form", "table_name": "CHASSIS", "form_hide_label": "false", "select_field": "[\"CHASSIS_nochassis\",\"CHASSIS_title\"]"}}]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO style_smartphone (id, color, font_size, gravity, background_color, background_file_parent, rounded, created_on, updated_on, deleted_on) VALUES ('N6StBan0', '#FFFFFF', '18', 'BOTTOM', '', 'background', '0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbNvTop', 'zone_button_top', '56', '#BBDEFB', 'Navigation haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcNvBck', 'N6TbNvTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcNvTit', 'N6TbNvTop', '2', 'false', 'title', 'Navigation', 'Navigation', '3', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, broadcast_name, msg_text, _id_toolbar_bottom, created_on, updated_on, deleted_on) VALUES ('N6TcNvAle', 'N6TbNvTop', '3', 'false', 'btn_text', 'Alerte', 'Alerte', '2', 'modale', 'generic_activity', 'Quai 3 fermé jusqu''à 14h.', 'N6TbAlBot', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, _id_page, type_login, created_on, updated_on, deleted_on) VALUES ('N6TcNvCtl', 'N6TbNvTop', '4', 'false', 'btn_text', 'Contrôle', 'Contrôle', '2', 'N6PgSup0', '["ctrl"]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbNvBot', 'zone_button_bottom', '56', '#BBDEFB', 'Navigation bas', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, request_raw, created_on, updated_on, deleted_on) VALUES ('N6TcNvRaz', 'N6TbNvBot', '1', 'false', 'btn_text', 'Reprendre', 'Reprendre', '4', 'GoToActivityDirective', 'hnE8tMCY', 'UPDATE CHASSIS SET _is_scan = '''', sended = ''0'' WHERE _is_scan <> ''''', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, _id_page, id_item, clear_pref, created_on, updated_on, deleted_on) VALUES ('N6TcNvMoi', 'N6TbNvBot', '2', 'false', 'btn_text', 'Mon profil', 'Mon profil', '4', 'N6PgMoi0', '{{id_login}}', 'ObjectTmpLOGIN', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbAlBot', '', '', '', 'Alerte boutons', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, _id_page, created_on, updated_on, deleted_on) VALUES ('N6TcAlZon', 'N6TbAlBot', '1', 'false', 'btn_text', 'Voir les zones', 'Voir les zones', '2', 'hnE8tMCY', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcAlLat', 'N6TbAlBot', '2', 'false', 'btn_text', 'Plus tard', 'Plus tard', '2', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbSpTop', 'zone_button_top', '56', '#BBDEFB', 'Controleur haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcSpBck', 'N6TbSpTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcSpTit', 'N6TbSpTop', '2', 'false', 'title', 'Contrôleur', 'Contrôleur', '7', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbWdTop', 'zone_button_top', '56', '#BBDEFB', 'Tableau haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcWdBck', 'N6TbWdTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcWdTit', 'N6TbWdTop', '2', 'false', 'title', 'Tableau de bord', 'Tableau de bord', '7', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbGrTop', 'zone_button_top', '56', '#BBDEFB', 'Zones haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcGrBck', 'N6TbGrTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcGrTit', 'N6TbGrTop', '2', 'false', 'title', 'Zones', 'Zones', '5', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, id_item, created_on, updated_on, deleted_on) VALUES ('N6TcGrLeg', 'N6TbGrTop', '3', 'false', 'btn_text', 'Légende', 'Légende', '2', 'open_modale', 'N6MdLeg0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbGrMid', 'zone_button_middle', '56', '#BBDEFB', 'Zones milieu', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('N6TcGrNot', 'N6TbGrMid', '1', 'false', 'btn_text', 'Notes', 'Notes', '9', 'GoToActivityDirective', 'GRXmfoDk', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbNoTop', 'zone_button_top', '56', '#BBDEFB', 'Notes haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcNoBck', 'N6TbNoTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcNoTit', 'N6TbNoTop', '2', 'false', 'title', 'Notes', 'Notes', '7', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbMoTop', 'zone_button_top', '56', '#BBDEFB', 'Profil haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, _id_page, created_on, updated_on, deleted_on) VALUES ('N6TcMoBck', 'N6TbMoTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', '{{back}}', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcMoTit', 'N6TbMoTop', '2', 'false', 'title', 'Mon profil', 'Mon profil', '7', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbClTop', 'zone_button_top', '56', '#BBDEFB', 'Terminal haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcClBck', 'N6TbClTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcClTit', 'N6TbClTop', '2', 'false', 'title', 'Terminal', 'Terminal', '5', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcClRec', 'N6TbClTop', '3', 'false', 'btn_text', 'Enregistrer', 'Enregistrer', '2', 'RecordMe', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbPrTop', 'zone_button_top', '56', '#BBDEFB', 'Remise haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcPrBck', 'N6TbPrTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcPrTit', 'N6TbPrTop', '2', 'false', 'title', 'Remise', 'Remise', '7', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbLsTop', 'zone_button_top', '56', '#BBDEFB', 'Cloture haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcLsBck', 'N6TbLsTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcLsTit', 'N6TbLsTop', '2', 'false', 'title', 'Clôture', 'Clôture', '7', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbLsRow', 'zone_button_adapter', '48', '#BBDEFB', 'Cloture ligne', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('N6TcLsZon', 'N6TbLsRow', '1', 'false', 'btn_text', 'Zones', 'Zones', '3', 'GoToActivityDirective', 'hnE8tMCY', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, type_login, function_name, request_raw, created_on, updated_on, deleted_on) VALUES ('N6TcLsClo', 'N6TbLsRow', '2', 'false', 'btn_text', 'Clore', 'Clore', '3', '["ctrl"]', 'refresh_view', 'UPDATE SESSION SET locked = ''true'' WHERE id = {{id_selected_item}}', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbChTop', 'zone_button_top', '56', '#BBDEFB', 'Fiche chassis haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcChBck', 'N6TbChTop', '1', 'false', 'btn_text', 'Retour', 'Retour', '2', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcChTit', 'N6TbChTop', '2', 'false', 'title', 'Châssis', 'Châssis', '7', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbMdTop', 'zone_button_top', '48', '#BBDEFB', 'Modale haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcMdFer', 'N6TbMdTop', '1', 'false', 'btn_text', 'X', 'X', '2', 'modal_cancel', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, created_on, updated_on, deleted_on) VALUES ('N6TcMdTit', 'N6TbMdTop', '2', 'false', 'title', '', '', '7', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbZnBot', 'zone_button_bottom', '56', '#BBDEFB', 'Zone boutons', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcZnRec', 'N6TbZnBot', '1', 'false', 'btn_text', 'Marquer fait', 'Marquer fait', '4', 'RecordSelected', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcZnFer', 'N6TbZnBot', '2', 'false', 'btn_text', 'Fermer', 'Fermer', '4', 'modal_cancel', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbLgBot', 'zone_button_bottom', '56', '#BBDEFB', 'Legende boutons', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcLgOk', 'N6TbLgBot', '1', 'false', 'btn_text', 'OK', 'OK', '9', 'modal_cancel', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbTrBot', 'zone_button_bottom', '56', '#BBDEFB', 'Choix terminal boutons', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcTrOth', 'N6TbTrBot', '1', 'false', 'btn_text', 'Autre', 'Autre', '3', 'modal_other', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcTrDel', 'N6TbTrBot', '2', 'false', 'btn_text', 'Effacer', 'Effacer', '3', 'remove_value', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcTrAnn', 'N6TbTrBot', '3', 'false', 'btn_text', 'Annuler', 'Annuler', '3', 'modal_cancel', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('N6TbOtBot', 'zone_button_bottom', '56', '#BBDEFB', 'Autre valeur boutons', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('N6TcOtSav', 'N6TbOtBot', '1', 'false', 'btn_text', 'Valider', 'Valider', '9', 'save', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO MODALE (id, title_fr, text_fr, icon, background_color, _id_toolbar_top, _id_toolbar_bottom, hide_search_input, created_on, updated_on, deleted_on) VALUES ('EHLDCwal', 'Zone', '{{title_zone}} : {{text_zone}}', '', '', 'N6TbMdTop', 'N6TbZnBot', 'true', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO MODALE (id, title_fr, text_fr, icon, background_color, _id_toolbar_top, _id_toolbar_bottom, hide_search_input, created_on, updated_on, deleted_on) VALUES ('N6MdLeg0', 'Légende', 'Une coche marque une zone contrôlée.', '', '', 'N6TbMdTop', 'N6TbLgBot', 'true', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO MODALE (id, title_fr, text_fr, icon, background_color, _id_toolbar_top, _id_toolbar_bottom, hide_search_input, list_selected_field, created_on, updated_on, deleted_on) VALUES ('N6MdTrm0', 'Terminal', '', '', '', 'N6TbMdTop', 'N6TbTrBot', 'false', '["TERMINAL_title"]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO MODALE (id, title_fr, text_fr, icon, background_color, _id_toolbar_top, _id_toolbar_bottom, hide_search_input, list_selected_field, created_on, updated_on, deleted_on) VALUES ('ZP0YPtPx', 'Feuille de route', '', '', '', 'N6TbMdTop', 'N6TbLgBot', 'true', '["iti_tmp_user_instruction_fr","iti_tmp_user_distance"]', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- terminaux : liste de choix du champ SESSION._id_terminal (titre traduit, comme les listes de la modale l'attendent)
CREATE TABLE TERMINAL (
  id TEXT PRIMARY KEY,
  title_fr TEXT,
  title_en TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO TERMINAL (id, title_fr, title_en, created_on, updated_on, deleted_on) VALUES ('N6TrNorm', 'Terminal de Normandie', 'Terminal de Normandie', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TERMINAL (id, title_fr, title_en, created_on, updated_on, deleted_on) VALUES ('N6TrRoue', 'Port de Rouen', 'Port de Rouen', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TERMINAL (id, title_fr, title_en, created_on, updated_on, deleted_on) VALUES ('N6TrDunk', 'Quai de Dunkerque', 'Quai de Dunkerque', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO CONTROLE_STORE (id, rate, id_rel, _id_chassis, _id_session, _id_login, sended, android, created_on, updated_on, deleted_on) VALUES ('N6CsNot1', '2', '', 'Ch1sE1aa', 'Se1dEm0a', 'Lu7dEm01', '1', '0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO CONTROLE_STORE (id, rate, id_rel, _id_chassis, _id_session, _id_login, sended, android, created_on, updated_on, deleted_on) VALUES ('N6CsNot2', '3', '', 'Ch1sE1aa', 'Se1dEm0a', 'Lu7dEm01', '1', '0', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file (id, article_id, ext, pos, _id_session, width_file, height_file, sended, created_on, updated_on, deleted_on) VALUES ('N6GfNav0', 'N6IcNav0', 'png', '0', '', '24', '24', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone (id, title_fr, created_on, updated_on, deleted_on) VALUES ('N6IcNav0', 'Navigation', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file (id, article_id, ext, pos, _id_session, width_file, height_file, sended, created_on, updated_on, deleted_on) VALUES ('N6GfBan0', 'N6IcBan0', 'png', '0', '', '24', '24', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone (id, title_fr, created_on, updated_on, deleted_on) VALUES ('N6IcBan0', 'Bannière', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file (id, article_id, ext, pos, _id_session, width_file, height_file, sended, created_on, updated_on, deleted_on) VALUES ('N6GfScn0', 'N6IcScn0', 'png', '0', '', '24', '24', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone (id, title_fr, created_on, updated_on, deleted_on) VALUES ('N6IcScn0', 'Zone contrôlée', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO graphisme_smartphone_file (id, article_id, ext, pos, _id_session, width_file, height_file, sended, created_on, updated_on, deleted_on) VALUES ('N6GfScn1', 'N6IcScn0', 'png', '1', '', '24', '24', '1', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- ==== accueil, navigation, barres, modales, historique, grilles (fin) ====

-- sign-in with Google or Facebook, a page opened from the login page's bottom toolbar
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Sg2TpGrl', 'gui.grid_list.GridListActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Tb8LgBot', 'zone_button_bottom', '56', '#BBDEFB', 'Bienvenue bas', '18', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Tc8LgSg1', 'Tb8LgBot', '1', 'false', 'btn_text', 'Google / Facebook', 'Google / Facebook', '9', '', 'Sg5nInGf', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Tc8LgIns', 'Tb8LgBot', '2', 'false', 'btn_text', 'Créer un compte', 'Créer un compte', '9', '', 'Q7PgInsc', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR (id, id_layout, height, color, title, weight_tot, created_on, updated_on, deleted_on) VALUES ('Tb9SgTop', 'zone_button_top', '56', '#BBDEFB', 'Connexion externe haut', '9', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc9SgBk1', 'Tb9SgTop', '1', 'false', 'btn_text', 'Retour', 'Back', '3', 'BackDirective', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, _id_page, created_on, updated_on, deleted_on) VALUES ('Tc9SgGo2', 'Tb9SgTop', '2', 'false', 'btn_text', 'Google', 'Google', '3', 'GoogleConnect', 'ZyZ3eHMP', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
INSERT INTO TOOLBAR_CHILDREN (id, _id_toolbar, pos, hidden, type, title_fr, title_en, weight, function_name, created_on, updated_on, deleted_on) VALUES ('Tc9SgFb3', 'Tb9SgTop', '3', 'false', 'btn_text', 'Facebook', 'Facebook', '3', 'FacebookConnect', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

-- the positions of MyLocationService (read by the map and the session home), the GPS wait screen
CREATE TABLE trackergps (
  id TEXT PRIMARY KEY,
  lat TEXT,
  lng TEXT,
  _id_session TEXT,
  _id_login TEXT,
  sended TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('Gw4TpGps', 'gui.gps.GPSWaitActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');

-- ==== push et montre (debut) ====
-- fonctions qu'un push (route /broadcast.php du serveur local) peut demander : function_name = id, name = action, for_broadcast = bus
CREATE TABLE function_android (
  id TEXT PRIMARY KEY,
  name TEXT,
  for_broadcast TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
INSERT INTO function_android (id, name, for_broadcast, created_on, updated_on, deleted_on) VALUES ('Fa11Mdl0', 'modale', 'generic_activity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- alertes de la montre (GenericActivity.MessageReceiver)
CREATE TABLE INCIDENT (
  id TEXT PRIMARY KEY,
  lat TEXT,
  lng TEXT,
  hb TEXT,
  sended TEXT,
  _id_session TEXT,
  _id_login TEXT,
  created_on TEXT,
  updated_on TEXT,
  deleted_on TEXT
);
-- W11PgWear : ecran de la montre (gui.AndroidWear.MainActivity)
INSERT INTO smartphone_tpl (id, package_name, created_on, updated_on, deleted_on) VALUES ('W11TpWear', 'gui.AndroidWear.MainActivity', '2024-01-01 00:00:00', '2024-01-01 00:00:00', '');
-- ==== push et montre (fin) ====
