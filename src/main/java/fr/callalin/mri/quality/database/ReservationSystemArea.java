/*
 * A JPA entity on table mrbs_area with an id, an area name and a free-text responsable field.
 * Manager contact data is parsed lazily from responsable into three cached parallel lists of
 * names, phones and emails, and getContactText joins them back into text. Equality and hashCode
 * depend only on the id.
 */
package fr.callalin.mri.quality.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "mrbs_area")
public class ReservationSystemArea implements Serializable{
	private static final long serialVersionUID = -5852017819780578049L;
	
	private long id;
	private String name;
	private String responsable;
	/**
	 * The three lists are parallel, so index i describes the same manager in each. A null
	 * emailAddresses means the data has not been parsed yet, and all three getters test that
	 * field.
	 */
	private ArrayList<String> emailAddresses;
	private ArrayList<String> namesOfManagers;
	private ArrayList<String> phoneNumbers;

	@Id
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	@Column(name = "area_name")
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResponsable() {
		return responsable;
	}
	public void setResponsable(String responsable) {
		this.responsable = responsable;
	}
	
	/**
	 * Only the ids are compared, so two areas that both still have id 0 are equal. hashCode uses
	 * the same id, which keeps the two methods consistent.
	 */
	public boolean equals(Object that){
		if(!(that instanceof ReservationSystemArea))
			return false;
		ReservationSystemArea thatArea = (ReservationSystemArea)that;
		return this.getId() == thatArea.getId();
	}
	
	public int hashCode(){
		return Long.hashCode(this.getId());
	}
	
	/**
	 * Gets a list of all email addresses that are contained in the responsable
	 * field of the resource
	 * @return
	 */
	@Transient
	public List<String> getEmailAddressesOfManagers(){
		if(emailAddresses == null){
			calculateManagerContactInformation();
		}
		return emailAddresses; 
	}
	
	@Transient
	public List<String> getNamesOfManagers(){
		if(emailAddresses == null){
			calculateManagerContactInformation();
		}
		return namesOfManagers; 
	}
	
	@Transient
	public List<String> getPhoneNumbersOfManagers(){
		if(emailAddresses == null){
			calculateManagerContactInformation();
		}
		return phoneNumbers; 
	}
	
	@Transient
	public void calculateManagerContactInformation(){
		emailAddresses = new ArrayList<String>();	
		namesOfManagers = new ArrayList<String>();	
		phoneNumbers = new ArrayList<String>();	
		String responsableString = this.getResponsable();
		String[] splits = responsableString.split("<BR>");
		for(String split : splits){
			String[] anotherSplit = split.split(" - ");
			if(!anotherSplit[anotherSplit.length - 1].contains("@"))
				continue;
			namesOfManagers.add(anotherSplit[0].trim());
			// With four or more parts, only index 1 is kept as the phone, and the other middle
			// parts are dropped.
			if(anotherSplit.length >= 3)
				phoneNumbers.add(anotherSplit[1].trim());
			else
				phoneNumbers.add("");
			emailAddresses.add(anotherSplit[anotherSplit.length - 1].trim());
		}
	}
	
	@Transient
	public String getContactText(){
		String result = "";
		List<String> names = this.getNamesOfManagers();
		List<String> phones = this.getPhoneNumbersOfManagers();
		List<String> emails = this.getEmailAddressesOfManagers();
		int i = 0;
		for(String name : names){
			result += name+" - ";
			if(!phones.get(i).isEmpty())
				result += phones.get(i)+" - ";
			result += emails.get(i);
			if(i < names.size() - 1)
				result += "\n";
			i++;
		}
		return result;
	}
}
