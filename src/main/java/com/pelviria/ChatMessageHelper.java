/*
 * Plain holder for one chat message's fields, with MessageType holding the string constants for
 * text, image and video message types.
 */
package com.pelviria;

public class ChatMessageHelper {
    public String type;
    public String msg;
    public String from;
    public String to;
    public String msg_time;
    public String chatId;
    public boolean sent;
    public boolean read;
    public String id;

    public interface MessageType {
        public String CHAT = "text";
        public String IMAGE = "image";
        public String VIDEO = "video";
    }
}
