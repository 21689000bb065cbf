/*
 * Holds one appointment row as public fields and binds them, in a fixed column order, to a
 * parameterised database statement. The constructor gives the column names to the superclass, and
 * setParamValues writes the values in that same order. The two add-query overrides append audit
 * columns whose values come from createdUserCode and the database clock, not from bound
 * parameters.
 */
package appointment;

import com.uvc.database.AbstractDatabaseObject;
import com.uvc.database.ParamInterface;

import java.util.Date;

public class AppointmentRecord extends AbstractDatabaseObject
{
	public int code;
	public int userCode;
	public String description;
	public String location;
	public Date startDate;
	public Date dueDate;
	public int priority;
	public int status;
	public int category;
	public String notes;
	public int createdUserCode;
	public int showTimeAsFlag;
	public int parentCode;
	public int accessType;
	public String categoryLinks;
	public String contactLinks;
	public int timeZoneId;
	public int appointmentGroupCode;
	public String contactLinkCodes;
	public String customFieldValues;

	/**
	 * This order must match the binding order in setParamValues: entry n is bound at startIndex +
	 * n, so adding a column means editing both places.
	 */
	private static final String[] fieldNames =
		{"Code", "UserCode", "Description", "Location", "StartDate", "DueDate", "Priority", "Status", "Category",
		"Notes", "CreatedUserCode", "ShowTimeAsFlag",	"ParentCode", "AccessType", "CategoryLinks", "ContactLinks",
		"TimeZoneID", "AppointmentGroupCode", "ContactLinkCodes", "CustomFieldValues"};

	AppointmentRecord()
	{
		super(fieldNames);
	}

	/**
	 * Copies field by field, so the String and Date fields end up referring to the same objects as
	 * other's.
	 */
	public void copyFrom(AppointmentRecord other)
	{
		code  = other.code;
		userCode = other.userCode;
		description = other.description;
		location = other.location;
		startDate = other.startDate;
		dueDate = other.dueDate;
		priority = other.priority;
		status = other.status;
		category = other.category;
		notes = other.notes;
		createdUserCode = other.createdUserCode;
		showTimeAsFlag = other.showTimeAsFlag;
		parentCode = other.parentCode;
		accessType = other.accessType;
		categoryLinks = other.categoryLinks;
		contactLinks = other.contactLinks;
		timeZoneId = other.timeZoneId;
		appointmentGroupCode = other.appointmentGroupCode;
		contactLinkCodes = other.contactLinkCodes;
		customFieldValues = other.customFieldValues;
	}

    /**
     * Binds all twenty fields starting at startIndex, so with startIndex 1, code goes to 1 and
     * customFieldValues to 20. Several ints are narrowed to short, so a value outside
     * -32768..32767 wraps.
     */
    public void setParamValues(ParamInterface pi, int startIndex)
    {
    	int i = startIndex;

    	pi.setParamValue(i++, code);
    	pi.setParamValue(i++, userCode);
    	pi.setParamValue(i++, description);
    	pi.setParamValue(i++, location);
    	pi.setParamValue(i++, startDate, false);
    	pi.setParamValue(i++, dueDate, false);
    	pi.setParamValue(i++, (short)priority);
    	pi.setParamValue(i++, (short)status);
    	pi.setParamValue(i++, (short)category);
    	// An empty notes string is bound as SQL NULL, the same as a null one.
    	if (notes == null || notes.length() == 0)
    	{
    		pi.setParamValue(i++, (String)null);
    	}
    	else
    	{
    		pi.setParamValue(i++, notes);
    	}
    	pi.setParamValue(i++, createdUserCode);
    	pi.setParamValue(i++, (short)showTimeAsFlag);
    	pi.setParamValue(i++, parentCode);
    	pi.setParamValue(i++, (short)accessType);
    	pi.setParamValue(i++, categoryLinks);
    	pi.setParamValue(i++, contactLinks);
    	pi.setParamValue(i++, (short)timeZoneId);
    	pi.setParamValue(i++, appointmentGroupCode);
    	pi.setParamValue(i++, contactLinkCodes);
    	if (customFieldValues == null || customFieldValues.length() == 0)
    	{
    		pi.setParamValue(i++, (String)null);
    	}
    	else
    	{
    		pi.setParamValue(i++, customFieldValues);
    	}
    }

	@Override
	public String buildAddQueryFieldNames()
	{
		String s = super.buildAddQueryFieldNames();
		// Appends four column names after the superclass's list, and buildAddQueryFieldValues must
		// append four matching values in this order.
		return (s + ",LastModifiedUserCode,CreatedDate,LastModifiedDate,localLastModifiedDate");
	}

	@Override
	public String buildAddQueryFieldValues()
	{
		String s = super.buildAddQueryFieldValues();
		return (s + "," + createdUserCode + ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP");
	}
}
