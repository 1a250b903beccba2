-- Prosody plugin (stand-in helper for the chat server): strips "@<this host>" from the SASL PLAIN authcid, which Smack 4.1 sends whole.
local base64 = require "util.encodings".base64;
local suffix = "@" .. module.host;

module:hook("stanza/urn:ietf:params:xml:ns:xmpp-sasl:auth", function(event)
	local stanza = event.stanza;
	if stanza.attr.mechanism ~= "PLAIN" or type(stanza[1]) ~= "string" then return; end
	local authzid, authcid, password = (base64.decode(stanza[1]) or ""):match("^([^\0]*)\0([^\0]*)\0(.*)$");
	if authcid and authcid:sub(-#suffix) == suffix then
		stanza[1] = base64.encode(authzid .. "\0" .. authcid:sub(1, -#suffix - 1) .. "\0" .. password);
	end
end, 10); -- above mod_saslauth's handler (priority 0)
