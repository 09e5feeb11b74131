/*
 * Stand-in for the phone's contacts library (com.almero.provider.skycontacts): a contact of an
 * account with its data entries. Entries read from the store keep their data id; new ones have
 * id 0. Adding an entry whose id the contact holds replaces it, and delete() marks an entry for
 * removal at ContactManageHelper.updateContact. The list getters give the entries not marked, or
 * null when there are none.
 */
package com.almero.provider.skycontacts;

import android.accounts.Account;

import java.util.ArrayList;

public abstract class ContactEntry {
	final long mId;
	final Account mAccount;
	final ArrayList<EditEntry> mData = new ArrayList<EditEntry>();

	protected ContactEntry(Account account, long id) {
		mAccount = account;
		mId = id;
	}

	public Account getAccount() {
		return mAccount;
	}

	private void add(EditEntry entry) {
		for (int i = 0; i < mData.size(); i++) {
			if (entry.mId != 0 && mData.get(i).mId == entry.mId) {
				mData.set(i, entry);
				return;
			}
		}
		mData.add(entry);
	}

	@SuppressWarnings("unchecked")
	private <T extends EditEntry> ArrayList<T> list(Class<T> kind) {
		ArrayList<T> list = new ArrayList<T>();
		for (EditEntry entry : mData) {
			if (entry.getClass() == kind && !entry.mDeleted)
				list.add((T) entry);
		}
		return list.isEmpty() ? null : list;
	}

	private <T extends EditEntry> T first(Class<T> kind) {
		ArrayList<T> list = list(kind);
		return list == null ? null : list.get(0);
	}

	public ArrayList<PhoneEntry> getPhoneList() { return list(PhoneEntry.class); }
	public ArrayList<EmailEntry> getEmailList() { return list(EmailEntry.class); }
	public ArrayList<MemoEntry> getMemoList() { return list(MemoEntry.class); }
	public ArrayList<PostalEntry> getPostalList() { return list(PostalEntry.class); }
	public ArrayList<OrganizationEntry> getOrganizationList() { return list(OrganizationEntry.class); }
	public ArrayList<ImEntry> getImList() { return list(ImEntry.class); }
	public ArrayList<AnniversaryEntry> getAnniversaryList() { return list(AnniversaryEntry.class); }
	public ArrayList<BlogEntry> getBlogList() { return list(BlogEntry.class); }
	public ArrayList<RelationEntry> getRelationList() { return list(RelationEntry.class); }
	public ArrayList<GroupMembershipEntry> getGroupmembershipList() { return list(GroupMembershipEntry.class); }

	public NameEntry getName() { return first(NameEntry.class); }
	public MemoEntry getMemo() { return first(MemoEntry.class); }
	public NickNameEntry getNickName() { return first(NickNameEntry.class); }
	public PhotoEntry getPhoto() { return first(PhotoEntry.class); }
	public TwitterEntry getTwitter() { return first(TwitterEntry.class); }
	public Me2DayEntry getMe2Day() { return first(Me2DayEntry.class); }
	public FacebookEntry getFacebook() { return first(FacebookEntry.class); }

	public void addName(NameEntry entry) { add(entry); }
	public void addPhoneNumber(PhoneEntry entry) { add(entry); }
	public void addEmail(EmailEntry entry) { add(entry); }
	public void addRelation(RelationEntry entry) { add(entry); }
	public void addMemo(MemoEntry entry) { add(entry); }
	public void addNickName(NickNameEntry entry) { add(entry); }
	public void addPhoto(PhotoEntry entry) { add(entry); }
	public void addAnniversary(AnniversaryEntry entry) { add(entry); }
	public void addBlog(BlogEntry entry) { add(entry); }
	public void addIm(ImEntry entry) { add(entry); }
	public void addTwitter(TwitterEntry entry) { add(entry); }
	public void addMe2Day(Me2DayEntry entry) { add(entry); }
	public void addFacebook(FacebookEntry entry) { add(entry); }
	public void addGroupmembership(GroupMembershipEntry entry) { add(entry); }
	public void addPostal(PostalEntry entry) { add(entry); }
	public void addOrganization(OrganizationEntry entry) { add(entry); }

	/**
	 * One data row of the store: its kind is the class, the values sit in mType, mRef, mA to mD
	 * and mBlob.
	 */
	public static class EditEntry {
		long mId;
		boolean mDeleted;
		int mType;
		long mRef;
		String mA, mB, mC, mD;
		byte[] mBlob;

		EditEntry(long id, int type, String a) {
			mId = id;
			mType = type;
			mA = a;
		}

		public long getId() { return mId; }
		public void delete() { mDeleted = true; }
		public int getDataType() { return mType; }
		public void setDataType(int type) { mType = type; }
	}

	public static class NameEntry extends EditEntry {
		public NameEntry(long id, String name) { super(id, 0, name); }
		public String getName() { return mA; }
		public void setName(String name) { mA = name; }
	}

	public static class PhoneEntry extends EditEntry {
		public PhoneEntry(long id, int type, String number) { super(id, type, number); }
		public String getNumber() { return mA; }
	}

	public static class EmailEntry extends EditEntry {
		public EmailEntry(long id, int type, String email) { super(id, type, email); }
		public String getEmail() { return mA; }
	}

	public static class RelationEntry extends EditEntry {
		public RelationEntry(long id, int type, String relation) { super(id, type, relation); }
		public String getRelation() { return mA; }
	}

	public static class MemoEntry extends EditEntry {
		public MemoEntry(long id, String memo) { super(id, 0, memo); }
		public String getMemo() { return mA; }
		public void setMemo(String memo) { mA = memo; }
	}

	public static class NickNameEntry extends EditEntry {
		public NickNameEntry(long id, String nickName) { super(id, 0, nickName); }
		public String getNickName() { return mA; }
		public void setNickName(String nickName) { mA = nickName; }
	}

	public static class PhotoEntry extends EditEntry {
		public PhotoEntry(long id, byte[] photo) { super(id, 0, null); mBlob = photo; }
		public byte[] getPhoto() { return mBlob; }
		public void setPhoto(byte[] photo) { mBlob = photo; }
	}

	public static class AnniversaryEntry extends EditEntry {
		public AnniversaryEntry(long id, int type, String date, int dateType) { super(id, type, date); mRef = dateType; }
		public String getDate() { return mA; }
		public int getDateType() { return (int) mRef; }
	}

	public static class BlogEntry extends EditEntry {
		public BlogEntry(long id, String blog) { super(id, 0, blog); }
		public String getBlog() { return mA; }
	}

	public static class ImEntry extends EditEntry {
		public ImEntry(long id, int type, String im) { super(id, type, im); }
		public String getIm() { return mA; }
	}

	public static class TwitterEntry extends EditEntry {
		public TwitterEntry(long id, String twitter) { super(id, 0, twitter); }
		public String getTwitter() { return mA; }
		public void setTwitter(String twitter) { mA = twitter; }
	}

	public static class Me2DayEntry extends EditEntry {
		public Me2DayEntry(long id, String me2day) { super(id, 0, me2day); }
		public String getMe2Day() { return mA; }
		public void setMe2Day(String me2day) { mA = me2day; }
	}

	public static class FacebookEntry extends EditEntry {
		public FacebookEntry(long id, String facebook) { super(id, 0, facebook); }
		public String getFacebook() { return mA; }
		public void setFacebook(String facebook) { mA = facebook; }
	}

	public static class GroupMembershipEntry extends EditEntry {
		public GroupMembershipEntry(long id, long groupId) { super(id, 0, null); mRef = groupId; }
		public long getGroupId() { return mRef; }
	}

	public static class PostalEntry extends EditEntry {
		public PostalEntry(long id) { super(id, 0, null); }
		public String getRegion() { return mA; }
		public void setRegion(String region) { mA = region; }
		public String getCity() { return mB; }
		public void setCity(String city) { mB = city; }
		public String getStreet() { return mC; }
		public void setStreet(String street) { mC = street; }
		public String getPostCode() { return mD; }
		public void setPostCode(String postCode) { mD = postCode; }
	}

	public static class OrganizationEntry extends EditEntry {
		public OrganizationEntry(long id) { super(id, 0, null); }
		public String getCompany() { return mA; }
		public void setCompany(String company) { mA = company; }
		public String getTitle() { return mB; }
		public void setTitle(String title) { mB = title; }
	}
}
