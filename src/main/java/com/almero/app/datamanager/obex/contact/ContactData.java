/*
 * Converts one contact between a ContactEntry and a line-based text block that opens with
 * BEGIN:contact, where each line is a field name and a value split at the first colon. When
 * reading, parseData merges the block into the entry. Most multi-valued lists are cleared and
 * rebuilt, while phones and group memberships are kept or deleted according to the ids seen, and
 * that pruning runs only when the END line is reached. toString walks the entry's lists in a fixed
 * order to write a block back out. The instance fields carry state across lines within one parse.
 */
package com.almero.app.datamanager.obex.contact;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.almero.app.datamanager.obex.Base64;
import com.almero.app.datamanager.obex.Util;
import com.almero.app.datamanager.obex.data.BaseData;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.provider.skycontacts.ContactEntry;
import com.almero.provider.skycontacts.ContactEntry.AnniversaryEntry;
import com.almero.provider.skycontacts.ContactEntry.BlogEntry;
import com.almero.provider.skycontacts.ContactEntry.EditEntry;
import com.almero.provider.skycontacts.ContactEntry.EmailEntry;
import com.almero.provider.skycontacts.ContactEntry.FacebookEntry;
import com.almero.provider.skycontacts.ContactEntry.GroupMembershipEntry;
import com.almero.provider.skycontacts.ContactEntry.ImEntry;
import com.almero.provider.skycontacts.ContactEntry.Me2DayEntry;
import com.almero.provider.skycontacts.ContactEntry.MemoEntry;
import com.almero.provider.skycontacts.ContactEntry.NameEntry;
import com.almero.provider.skycontacts.ContactEntry.NickNameEntry;
import com.almero.provider.skycontacts.ContactEntry.OrganizationEntry;
import com.almero.provider.skycontacts.ContactEntry.PhoneEntry;
import com.almero.provider.skycontacts.ContactEntry.PhotoEntry;
import com.almero.provider.skycontacts.ContactEntry.PostalEntry;
import com.almero.provider.skycontacts.ContactEntry.RelationEntry;
import com.almero.provider.skycontacts.ContactEntry.TwitterEntry;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class ContactData extends BaseData {

	/**
	 * Entry that parsing edits in place and toString reads; stays null if the reflective creation
	 * in the String-only constructor fails.
	 */
	private ContactEntry mEntry;
	/**
	 * Ids of phones seen during parsing, each wrapped in slashes, e.g. after ids 5 and 7 it reads
	 * "//5//7/"; unlisted phones are deleted at END.
	 */
	private String phoneIds = "/";
	/**
	 * Group ids seen during parsing, in the same slash-wrapped form as phoneIds, used at END to
	 * drop memberships the data no longer lists.
	 */
	private String groupIds = "/";
	private Context mContext;
	/**
	 * Set when a TWITTER, ME2DAY or FACEBOOK line is applied; at END an existing entry whose flag
	 * is still false is deleted.
	 */
	private boolean bTwitter = false;
	private boolean bMe2Day = false;
	private boolean bFacebook = false;

	/**
	 * Selects which id string addId appends to.
	 */
	private enum MIME_TYPE {
		PHONE,
		GROUP,
	}

	public ContactData(ContactEntry entry){
		this.mEntry = entry;
	}

	/**
	 * Builds a new entry for the account named in the data and parses into it; without a Context,
	 * speed-dial cleanup for removed phones is not done.
	 */
	public ContactData(String dataStr){
		// Create an empty contact entry for the account given in the data
		ContactEntry ceTemp;
		// Needs a separate pre-scan because the entry must exist, with its account, before any
		// other field can be applied.
		Account tempAccount = getAccount(dataStr);
		ceTemp = createContactEntry(tempAccount, 0);

		// If reflection failed, mEntry stays null and nothing is parsed, so getEntry returns null.
		if(ceTemp == null) {
			Log.d("DM-DEBUG", "mEntry is null");
			return;
		}
		mEntry = ceTemp;

		parseData(dataStr);
	}

	public ContactData(String dataStr, ContactEntry entry, Context context) {
		this.mContext = context;
		this.mEntry = entry;
		parseData(dataStr);
	}

	/**
	 * Loads the implementation class by name at run time and calls its (Account, long)
	 * constructor; callers pass id 0. Every reflective failure is printed and turns into a null
	 * result.
	 */
	private ContactEntry createContactEntry(Account account, long id) {
		try {
			Class[] paramTypes = new Class[] {Account.class,long.class};
			Class<?> contact = Class.forName("com.almero.provider.skycontacts.impl.ContactEntryImpl");
			Constructor<?> cons = contact.getConstructor(paramTypes);
			return (ContactEntry) cons.newInstance(account, id);
		} catch (ClassNotFoundException e){
			e.printStackTrace();
		} catch (InstantiationException e){
			e.printStackTrace();
		} catch (IllegalAccessException e){
			e.printStackTrace();
		} catch (SecurityException e){
			e.printStackTrace();
		} catch (NoSuchMethodException e){
			e.printStackTrace();
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		} catch (InvocationTargetException e){
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Scans from the first BEGIN:contact marker. Each pass starts at the CRLF before a line, takes
	 * the name up to the next colon and the value up to the next CRLF or the end of the text.
	 * Without the marker, nothing changes.
	 */
	private void parseData(String message) {
		int beginBlock = message.indexOf("BEGIN:contact");
		if(beginBlock != -1){
			int beginIndex = beginBlock+"BEGIN:contact".length();
			int futureIndex = 0;
			String fieldname = "";
			String fieldvalue = "";
			int messageLength = message.length();
			int rnCount = "\r\n".length();
			boolean bPhoto = false;

			// futureIndex always points at the CRLF that precedes the next field line, so the name
			// starts two characters later.
			futureIndex = message.indexOf("\r\n", beginIndex);
			// An empty id string matches no id, so every entry in these eight lists is deleted
			// before the data re-adds them; only phones, groups, photo and the three SNS entries
			// are pruned selectively at END.
			clearEntry(mEntry.getMemoList());
			clearEntry(mEntry.getPostalList());
			clearEntry(mEntry.getOrganizationList());
			clearEntry(mEntry.getImList());
			clearEntry(mEntry.getEmailList());
			clearEntry(mEntry.getAnniversaryList());
			clearEntry(mEntry.getBlogList());
			clearEntry(mEntry.getRelationList());

			while(futureIndex != -1 && futureIndex<messageLength){
				// A line with no colon after the current position stops parsing at once, so the
				// END pruning below is skipped as well.
				int colonIndex = message.indexOf(':', futureIndex);
				if(colonIndex == -1){
					return;
				}

				// field name
				fieldname = message.substring(futureIndex+rnCount, colonIndex);

				// field value
				futureIndex = message.indexOf("\r\n", colonIndex+1);
				// The last value may run to the end of the text without a trailing CRLF.
				if(futureIndex == -1)
					futureIndex = messageLength;
				fieldvalue = message.substring(colonIndex+1, futureIndex);


				// process by field name
				if("END".equals(fieldname)){
					// Pruning happens only here, after all field lines are applied, so ids from
					// every PHONE and GROUP line are known first; data that lacks an END line
					// never prunes.
					clearPhoneEntry(mEntry.getPhoneList(), phoneIds);
					clearGroupEntry(mEntry.getGroupmembershipList(), groupIds);
					DataManagerUtil.writeLog("Clear Entry Completed");
					// bPhoto is local, so a photo is kept only if this same block carried a PHOTO
					// line.
					if(!bPhoto && mEntry.getPhoto() != null)
						mEntry.getPhoto().delete();
					// When DataManagerUtil.snsType is not 0, TWITTER lines are ignored, the flag
					// stays false and an existing Twitter entry is deleted here; the same holds
					// for Me2Day and Facebook.
					if (!bTwitter && mEntry.getTwitter() != null) {
						mEntry.getTwitter().delete();
						DataManagerUtil.writeLog("Twitter is Deleted!!!");
					}
					if (!bMe2Day && mEntry.getMe2Day() != null) {
						mEntry.getMe2Day().delete();
						DataManagerUtil.writeLog("Me2Day is Deleted!!!");
					}
					if (!bFacebook && mEntry.getFacebook() != null) {
						mEntry.getFacebook().delete();
						DataManagerUtil.writeLog("Facebook is Deleted!!!");
					}
					return;
				}

				// Each field is parsed inside this try, so a malformed line, such as a missing
				// token or a non-numeric id, is logged and skipped while later lines are still
				// read.
				try{

					// name entry
					if("NAME".equals(fieldname)){
						setName(fieldvalue);
					}
					// phone entry
					else if(fieldname.startsWith("PHONE;")){
						// Value is id;type;number. The parsed id is recorded, so a line with id 5
						// protects an existing phone with id 5 from the END pruning.
						String tokens[] = fieldvalue.split(";");
						long id = Long.parseLong(tokens[0]);
						int type = Integer.parseInt(tokens[1]);
						String number = (tokens[2]);
						addPhoneNumber(id, type, number);
					}
					// email entry
					else if(fieldname.startsWith("EMAIL;")){
						// Value is id;email;type, matching toString's order; the id token is
						// ignored and the type defaults to 1 when the third token is absent.
						String tokens[] = fieldvalue.split(";");
						String email = (tokens[1]);
						int type = 1;
						if(tokens.length > 2){
							type = Integer.parseInt(tokens[2]);
						}
						addEmail(0, type, email);
					}
					// relation entry
					else if(fieldname.startsWith("RELATION;")){
						// Same layout as EMAIL: id;relation;type, with the id unused and type 1 by
						// default.
						String tokens[] = fieldvalue.split(";");
						String relation = (tokens[1]);
						int type = 1;
						if(tokens.length > 2){
							type = Integer.parseInt(tokens[2]);
						}
						addRelation(0, type, relation);
					}
					// memo
					else if("NOTES".equals(fieldname)){
						DataManagerUtil.writeLog("notes : " + fieldvalue);
						setMemo(fieldvalue);
					}
					// photo
					else if("PHOTO".equals(fieldname)){
						// The decoded bytes replace an existing photo in place or become a new
						// photo entry.
						byte photo[] = Base64.decode(fieldvalue);
						PhotoEntry pe = mEntry.getPhoto();
						if(pe == null){
							pe = new PhotoEntry(0, photo);
							mEntry.addPhoto(pe);
						}
						else
							pe.setPhoto(photo);
						bPhoto = true;
					}
					
					else if("NICKNAME".equals(fieldname)) {
						DataManagerUtil.writeLog("nickname : " + fieldvalue);
						setNickName(fieldvalue);
					}
					else if(fieldname.startsWith("ANNIV;")) {
						DataManagerUtil.writeLog("anniv : " + fieldvalue);
						// Value is id;type;date;dateType, and addAnniv trims the date before
						// storing it.
						String tokens[] = fieldvalue.split(";");
						int type = Integer.parseInt(tokens[1]);
						String date = tokens[2];
						int dateType = Integer.parseInt(tokens[3]);
						addAnniv(0, type, date, dateType);
					}
					else if(fieldname.startsWith("BLOG;")) {
						DataManagerUtil.writeLog("blog : " + fieldvalue);
						String tokens[] = fieldvalue.split(";");
						String blog = tokens[1];
						addBlog(0, blog);
					}
					//IM
					else if("IM".equals(fieldname)) {
						// IM values are tab-separated as type, then address.
						String tokens[] = fieldvalue.split("\t");
						int type = Integer.parseInt(tokens[0]);
						String im = tokens[1];	
						ImEntry ie = new ImEntry(0, type, im);
						mEntry.addIm(ie);
					}
					else if("TWITTER".equals(fieldname)) {
						// SNS fields are applied only when DataManagerUtil.snsType is 0; an
						// existing entry is updated and re-added, otherwise a new one is created.
						if (DataManagerUtil.snsType == 0) {
							DataManagerUtil.writeLog("twitter : " + fieldvalue);
							TwitterEntry twitter = null;
							if (mEntry.getTwitter() == null)
								twitter = new TwitterEntry(0, fieldvalue);
							else
								twitter = mEntry.getTwitter();
							twitter.setTwitter(fieldvalue);
							mEntry.addTwitter(twitter);
							bTwitter = true;
						}
					}
					else if("ME2DAY".equals(fieldname)) {
						if (DataManagerUtil.snsType == 0) { 
							DataManagerUtil.writeLog("me2day : " + fieldvalue);
							Me2DayEntry me2day = null;
							if (mEntry.getMe2Day() == null)
								me2day = new Me2DayEntry(0, fieldvalue);
							else 
								me2day = mEntry.getMe2Day();
							me2day.setMe2Day(fieldvalue);
							mEntry.addMe2Day(me2day);
							bMe2Day = true;
						}
					}
					else if("FACEBOOK".equals(fieldname)) {
						if (DataManagerUtil.snsType == 0) {
							DataManagerUtil.writeLog("facebook : " + fieldvalue);
							FacebookEntry facebook = null;
							if (mEntry.getFacebook() == null)
								facebook = new FacebookEntry(0, fieldvalue);
							else
								facebook = mEntry.getFacebook();
							facebook.setFacebook(fieldvalue);
							mEntry.addFacebook(facebook);
							bFacebook = true;
						}
					}
					// group
					else if("GROUP".equals(fieldname)){
							// An empty GROUP value adds nothing; continue is fine here because
							// futureIndex has already moved past this line.
							if(fieldvalue.length()==0) continue;

							// A comma list such as "3, 7" adds groups 3 and 7 after trimming. A
							// bad token hits the outer catch, so ids before it are kept and those
							// after it are lost.
							if(fieldvalue.indexOf(",")>-1){
								String tokens[] = fieldvalue.split(",");
								for(String token : tokens){
									addGroup(Long.parseLong(token.trim()));
								}
							}
							else {
								// A single id has its own catch, so a bad value only writes a log
								// line.
								try {
									long value = Long.parseLong(fieldvalue);
									addGroup(value);
								} catch(NumberFormatException ne) {
									DataManagerUtil.writeLog("Illegal group code");
								}
							}
					}
					// postal
					else if("POSTAL".equals(fieldname)){
						// Tab-separated type, region, city, street, postCode. String.split drops
						// trailing empty strings, so missing tail fields fall back to "" through
						// the length checks.
						String tokens[] = fieldvalue.split("\t");
						int type = Integer.parseInt(tokens[0]);
						String region = "";
						String city = "";
						String street = "";
						String postCode = "";
						if(tokens.length > 1)
							region = tokens[1] == null ? "" : tokens[1];
						if(tokens.length > 2)
							city   = tokens[2] == null ? "" : tokens[2];
						if(tokens.length > 3)
							street = tokens[3] == null ? "" : tokens[3];
						if(tokens.length > 4)
							postCode = tokens[4] == null ? "" : tokens[4];
						addPostal(type, region, city, street, postCode);
					}
					// organization
					else if("ORGAN".equals(fieldname)){
						// Tab-separated type, company, title; fewer than three tokens throws and
						// the line is skipped by the outer catch.
						String tokens[] = fieldvalue.split("\t");
						int type = Integer.parseInt(tokens[0]);
						String company = tokens[1];
						String title = tokens[2];
						
						addOrganization(type, company, title);
					}

				} catch (Exception e){
					Log.d("DM-DEBUG", "Contact PARSE : FAIL");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the same line walk as parseData but returns the Account from the first ACCOUNT line
	 * (name;type). It returns null if END comes first, if the text has no marker, or if no such
	 * line exists; a malformed ACCOUNT line is printed and scanning goes on.
	 */
	private Account getAccount(String dataStr) {
		int beginBlock = dataStr.indexOf("BEGIN:contact");
		Account account = null;

		if(beginBlock != -1){
			int beginIndex = beginBlock+"BEGIN:contact".length();
			int futureIndex = 0;
			String fieldname = "";
			String fieldvalue = "";
			int messageLenth = dataStr.length();
			int rnCount = "\r\n".length();

			futureIndex = dataStr.indexOf("\r\n", beginIndex);

			while(futureIndex != -1 && futureIndex<messageLenth){
				int colonIndex = dataStr.indexOf(':', futureIndex);
				if(colonIndex == -1){
					return account;
				}

				// field name
				fieldname = dataStr.substring(futureIndex+rnCount, colonIndex);

				// field value
				futureIndex = dataStr.indexOf("\r\n", colonIndex+1);
				if(futureIndex == -1)
					futureIndex = messageLenth;
				fieldvalue = dataStr.substring(colonIndex+1, futureIndex);

				if("END".equals(fieldname)){
					return account;
				}
				try{
					if("ACCOUNT".equals(fieldname)){
						String tokens[] = fieldvalue.split(";");
						account = new Account(tokens[0], tokens[1]);
						return account;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		return account;
	}

	/**
	 * Wraps the id in slashes before appending, so existsId can match whole ids: "/5/" is not
	 * found inside "/15/".
	 */
	private void addId(MIME_TYPE mime, long id){
		String myid = "/" + String.valueOf(id) + "/";
		switch(mime){
			case PHONE:
				phoneIds += myid;
				break;
			case GROUP:
				groupIds += myid;
				break;
		}
	}

	/**
	 * Searches for the slash-wrapped id; with an empty string it always returns false.
	 */
	private boolean existsId(String mids, long id){
		String myid = "/" + String.valueOf(id) + "/";
		return mids.indexOf(myid) >-1;
	}

	/**
	 * Deletes each listed phone whose id was not recorded during this parse and removes its
	 * speed-dial entry through SpeedDialManager when a Context is available.
	 */
	private void clearPhoneEntry(ArrayList<PhoneEntry> list, String mids){
		if(list == null)
			return;
		for(PhoneEntry pe : list){
			if(!existsId(mids, pe.getId())){
				pe.delete();
				DataManagerUtil.writeLog("PhoneEntry is deleted");
				if(mContext != null) {
					SpeedDialManager sdm = new SpeedDialManager(mContext);
					sdm.deleteFromPhoneId(pe.getId());
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Compares group ids, not row ids, against the recorded set, matching what addGroup stores.
	 */
	private void clearGroupEntry(ArrayList<GroupMembershipEntry> list, String mids){
		if(list == null)
			return;
		for(GroupMembershipEntry ge : list){
			if(!existsId(mids, ge.getGroupId())){
				DataManagerUtil.writeLog("Group deleted : " + ge.getGroupId());
				ge.delete();
			}
		}
	}

	private void clearEntry(ArrayList<?> list){
		clearEntry(list, "");
	}

	/**
	 * Every element must be an EditEntry or the cast throws ClassCastException; entries whose id
	 * is in mids survive.
	 */
	private void clearEntry(ArrayList<?> list, String mids){
		if(list == null)
			return;
		for(Object obj : list){
			EditEntry ee = (EditEntry) obj;
			if(!existsId(mids, ee.getId())){
				ee.delete();
			}
		}
	}

	/**
	 * An existing name is overwritten even with an empty value, but no new name entry is created
	 * for an empty value.
	 */
	private void setName(String name){
		if(mEntry.getName()!= null)
			mEntry.getName().setName(name);
		else {
			if(Util.isEmpty(name))
				return;
			NameEntry ne = new NameEntry(0, name);
			mEntry.addName(ne);
		}
	}

	private void addPhoneNumber(long id, int dataType, String number){
		mEntry.addPhoneNumber(new PhoneEntry(id, dataType, number));
		addId(MIME_TYPE.PHONE, id);
	}

	private void addEmail(long id, int dataType, String email){
		mEntry.addEmail(new EmailEntry(id, dataType, email));
	}

	private void addRelation(long id, int dataType, String relation){
		mEntry.addRelation(new RelationEntry(id, dataType, relation));
	}

	/**
	 * Drops the last nine characters of the date: a 19-character date keeps its first 10. A date
	 * shorter than nine characters throws, which parseData catches, skipping the line.
	 */
	private void addAnniv(long id, int dataType, String date, int dateType) {
		String cutDate = "";
		int dateLength = date.getBytes().length;
		cutDate = date.substring(0, dateLength - 9);
		AnniversaryEntry anni = new AnniversaryEntry(id, dataType, cutDate, dateType);
		mEntry.addAnniversary(anni);
	}
	
	private void addBlog(long id, String blog) {
		BlogEntry be = new BlogEntry(id, blog);
		mEntry.addBlog(be);
	}

	/**
	 * Unlike setName, a new memo entry is created even for an empty value.
	 */
	private void setMemo(String memo){
		if(mEntry.getMemo()!= null)
			mEntry.getMemo().setMemo(memo);
		else {

			MemoEntry me = new MemoEntry(0, memo);
			mEntry.addMemo(me);
		}
	}
	
	private void setNickName(String nickname) {
		if(mEntry.getNickName() != null) {
			mEntry.getNickName().setNickName(nickname);
		} else {
			NickNameEntry nne = new NickNameEntry(0, nickname);
			mEntry.addNickName(nne);
		}
	}

	/**
	 * Adds a membership only if the group is not already listed, but records the id either way, so
	 * an existing membership also survives END pruning.
	 */
	private void addGroup(long id){
		boolean exists = false;
		ArrayList<GroupMembershipEntry> list = mEntry.getGroupmembershipList();
		if(list!=null){
			for(GroupMembershipEntry gme : list){
				if(gme.getGroupId() == id){
					exists = true;
					break;
				}
			}
		}
		if(!exists){
			GroupMembershipEntry gme = new GroupMembershipEntry(0, id);
			mEntry.addGroupmembership(gme);
		}


		addId(MIME_TYPE.GROUP, id);
		DataManagerUtil.writeLog("Groupmembership added : " + id);
	}

	private void addPostal(int type, String region, String city, String street, String postCode){
		PostalEntry pe = new PostalEntry(0);
		pe.setDataType(type);
		pe.setRegion(region);
		pe.setCity(city);
		pe.setStreet(street);
		pe.setPostCode(postCode);
		mEntry.addPostal(pe);
	}

	private void addOrganization(int type, String company, String title){
		OrganizationEntry oe = new OrganizationEntry(0);
		oe.setDataType(type);
		oe.setCompany(company);
		oe.setTitle(title);
		mEntry.addOrganization(oe);
	}

	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();

		appendField(buffer, "BEGIN", "contact");
		Account a = mEntry.getAccount();
		if(a != null)
			appendField(buffer, "ACCOUNT", a.name + ";" + a.type);
		DataManagerUtil.writeLog("Contact:account ok");

		NameEntry ne = mEntry.getName();
		if(ne!=null)
			appendField(buffer, "NAME", ne.getName());
		DataManagerUtil.writeLog("Contact:name ok");

		ArrayList<PhoneEntry> phoneList = mEntry.getPhoneList();
		if(phoneList!=null){
			for(int i=0; i<phoneList.size(); i++){
				PhoneEntry entry = phoneList.get(i);
				// Written as id;type;number, the order the PHONE branch of parseData reads.
				appendField(buffer, "PHONE;"+(i+1), entry.getId() + ";" + entry.getDataType() + ";" + entry.getNumber());
			}
		}
		DataManagerUtil.writeLog("Contact:phone ok");

		ArrayList<EmailEntry> emailList = mEntry.getEmailList();
		if(emailList!=null){
			for(int i=0; i<emailList.size(); i++){
				EmailEntry entry = emailList.get(i);
				appendField(buffer, "EMAIL;"+(i+1), entry.getId() + ";" + entry.getEmail() + ";" + entry.getDataType());
			}
		}
		DataManagerUtil.writeLog("Contact:email ok");

		// memo
		ArrayList<MemoEntry> memoList = mEntry.getMemoList();
		if(memoList!=null){
			for(MemoEntry entry : memoList){
				appendField(buffer, "NOTES", entry.getMemo());
			}
		}
		DataManagerUtil.writeLog("Contact:memo ok");


		// postal
		ArrayList<PostalEntry> postalList = mEntry.getPostalList();
		if(postalList!=null){
			for(int i=0; i<postalList.size(); i++){
				PostalEntry entry = postalList.get(i);
				int dataType = entry.getDataType();
				String region = entry.getRegion();
				String city = entry.getCity();
				String street = entry.getStreet();
				String postCode = entry.getPostCode();
				// Null postal parts become empty strings so the tab positions stay fixed.
				if(region == null)
					region = "";
				if(city == null)
					city = "";
				if(street == null)
					street = "";
				if(postCode == null)
					postCode = "";
				appendField(buffer, "POSTAL", String.valueOf(dataType) + "\t" + region + "\t" + city + "\t" + street + "\t" + postCode);
			}
		}
		DataManagerUtil.writeLog("Contact:postal ok");

		// photo
		PhotoEntry pe = mEntry.getPhoto();
		if(pe != null){
			byte photo[] = pe.getPhoto();
			// A photo with no bytes writes no PHOTO line.
			if(photo != null && photo.length >0){
				appendField(buffer, "PHOTO", Base64.encode(photo));
			}
		}
		DataManagerUtil.writeLog("Contact:photo ok");

		NickNameEntry nic = mEntry.getNickName();
		if(nic != null) {
			appendField(buffer, "NICKNAME", nic.getNickName());
		}
		DataManagerUtil.writeLog("Contact:niciname ok");

		ArrayList<AnniversaryEntry> anniversaryList = mEntry.getAnniversaryList();
		if(anniversaryList != null) {
			for(int i=0; i<anniversaryList.size(); i++) {
				AnniversaryEntry anni = anniversaryList.get(i);
				String date = anni.getDate();
				// Writes the stored date as is, with no trimming or padding.
				appendField(buffer, "ANNIV;"+(i+1), anni.getId() + ";" + anni.getDataType() + ";" + date + ";" + anni.getDateType());

			}
		}
		DataManagerUtil.writeLog("Contact:annive ok");


		ArrayList<BlogEntry> blogList = mEntry.getBlogList();
		if(blogList != null) {
			for(int i=0; i<blogList.size(); i++) {
				BlogEntry blog = blogList.get(i);
				appendField(buffer, "BLOG;"+(i+1), blog.getId() + ";" + blog.getBlog());
			}
		}
		DataManagerUtil.writeLog("Contact:blog ok");
		
		// organization
		ArrayList<OrganizationEntry> organizationList = mEntry.getOrganizationList();
		if(organizationList!=null){
			for(OrganizationEntry entry : organizationList){
				int dataType = entry.getDataType();
				String company = entry.getCompany();
				String title = entry.getTitle();
				if(company == null)
					company = "";
				if(title == null)
					title = "";
				appendField(buffer, "ORGAN", dataType + "\t" + company + "\t" + title);
			}
		}
		
		// im
		ArrayList<ImEntry> imList = mEntry.getImList();
		if(imList!=null){
			for(ImEntry entry : imList){
				appendField(buffer, "IM", entry.getDataType() + "\t" + entry.getIm());
			}
		}
		DataManagerUtil.writeLog("Contact:im ok");

		TwitterEntry twitter = mEntry.getTwitter();
		if(twitter != null) {
			appendField(buffer, "TWITTER", twitter.getTwitter());
		}
		Me2DayEntry me2day = mEntry.getMe2Day();
		if(me2day != null) {
			appendField(buffer, "ME2DAY", me2day.getMe2Day());
		}
		FacebookEntry facebook = mEntry.getFacebook();
		if(facebook != null) {
			appendField(buffer, "FACEBOOK", facebook.getFacebook());
		}
		
		appendRelation(buffer, mEntry);

		// group
			ArrayList<GroupMembershipEntry> list = mEntry.getGroupmembershipList();
			// Group ids are joined with commas and the trailing comma is cut, e.g. ids 3 and 7
			// give "3,7"; an empty list writes no GROUP line.
			if(list != null && !list.isEmpty()){
				String ges = "";
				for(GroupMembershipEntry gme : list){
					ges += gme.getGroupId() + ",";
				}
				appendField(buffer, "GROUP", ges.substring(0,ges.length()-1));
			}

		appendField(buffer, "END", "contact");

		return new String(buffer);
	}

	/**
	 * Writes relations as id;relation;type. The try means a failure only drops the relation
	 * records not yet written, and the rest of the block is still produced.
	 */
	private void appendRelation(StringBuffer buffer, ContactEntry entry) {
		DataManagerUtil.writeLog("appendRelation() start");
		try {
			
		ArrayList<RelationEntry> relationList = entry.getRelationList();
		if(relationList!= null) {
			for(int i=0; i<relationList.size(); i++){
				RelationEntry relation = relationList.get(i);
				appendField(buffer, "RELATION;"+(i+1), relation.getId() + ";" + relation.getRelation() + ";" + relation.getDataType());
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataManagerUtil.writeLog("appendRelation() end");
	}

	public ContactEntry getEntry() {
		return mEntry;
	}
}
