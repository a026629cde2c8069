-- The sharing web app's database, applied once at site creation.
create table if not exists registered_apps (app_id varchar(64) primary key, item_id varchar(64) not null, app_info text);
create table if not exists users (username varchar(128) primary key, account_id varchar(32) not null,
  full_name varchar(256), email varchar(256), role varchar(32), level varchar(16), created timestamp not null default now());
create table if not exists listings (item_id varchar(64) primary key, title varchar(256));
create table if not exists item_provisions (item_id varchar(64), account_id varchar(32), purchaser_account_id varchar(32),
  provisioned_item_id varchar(64), provisioned_by varchar(128), entitlements text, primary key (item_id, account_id));
create table if not exists item_org_entitlements (item_id varchar(64), purchaser_account_id varchar(32),
  entitlements text, signature text, primary key (item_id, purchaser_account_id));
