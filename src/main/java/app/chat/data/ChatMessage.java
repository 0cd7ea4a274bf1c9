package app.chat.data;

/**
 * One message of a chat room (501 list). isMine is 1 for a message of this user, 0 for the other
 * user's.
 */
public class ChatMessage {
    public String messageId;
    public int isMine;
    public int messageType;
    public String text;
    public String time;
    public String attachedImageId;
    public String attachedImageUrl;
    public String name;
    public String sex;
    public String targetImageUrl;
    public int watchFlag;
    public String quote;
    /**
     * 1 when a date header is shown above this message; set by CommentAdapter.
     */
    public int showDate;
}
