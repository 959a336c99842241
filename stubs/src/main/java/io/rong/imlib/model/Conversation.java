// Stand-in for RongCloud IMLib's Conversation: a conversation's type, target id and title.
package io.rong.imlib.model;

public class Conversation {
    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.conversationType = type;
        conversation.targetId = targetId;
        conversation.conversationTitle = title;
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public enum ConversationType {
        /**
         * Only GROUP exists here; the SDK also has private, discussion, chat-room and other
         * conversation types.
         */
        GROUP
    }
}
