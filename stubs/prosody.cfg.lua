-- Prosody config for the stand-in chat server (im.chatserver.example on 127.0.0.1:5222); started by stubs/start with its absolute path.
local stubs = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or ".";
local run = stubs .. "/run";

run_as_root = true;
interfaces = { "127.0.0.1" };
c2s_ports = { 5222 };
plugin_paths = { stubs };
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "register", "vcard", "plain_strip_host" };
modules_disabled = { "s2s", "s2s_auth_certs" };
allow_registration = true;
authentication = "internal_hashed";
c2s_require_encryption = true;
data_path = run .. "/data";
pidfile = run .. "/prosody.pid";
certificates = run;
log = { info = run .. "/prosody.log" };

VirtualHost "im.chatserver.example"
	ssl = { certificate = run .. "/cert.pem", key = run .. "/key.pem" };
