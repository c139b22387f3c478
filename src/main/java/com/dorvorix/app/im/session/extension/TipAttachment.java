/*
 * Base for attachments shown as text tips. Subclasses supply getContent and a reconnect flag, and
 * Info and Status are bean shapes that fastjson fills from nested payload objects.
 */
package com.dorvorix.app.im.session.extension;

@SuppressWarnings("serial")
public abstract class TipAttachment extends CustomAttachment {

	TipAttachment(int type) {
		super(type);
	}

    public static class Info {
        public String accId;
        public String nickName;
        public String organizationName;
        public int organizationId;
        public int organizationType;
    }

	public static class Status {
		public String workingStatus;
		public boolean onlineStatus;
		public boolean isBusy;
	}

	public abstract String getContent();

	public abstract boolean reconnect();
}
