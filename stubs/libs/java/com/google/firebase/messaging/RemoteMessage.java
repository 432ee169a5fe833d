// Replacement (stubs/): a push message with its optional notification part (title, body); no registry serves the original library.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    /** A message whose notification part is absent when both title and body are null. */
    public RemoteMessage(String title, String body) {
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
