/*
 * Defines a fixed catalogue of record types and builds text fields from them. Each type pairs a
 * numeric id, a three-character key, a description and a mandatory flag. The constructor is
 * private, so the 33 public constants are the only instances. getCommand puts a constant's key in
 * front of a value and closes it with a pipe, so several such fields can be joined one after
 * another into a single message.
 */
package es.caldevel.boxoffice.datos;

import java.io.Serializable;

public class RecordTypeHsbc implements Serializable  {
	private static final long serialVersionUID = -2143538902837464621L;
	/**
	 * getCommand appends this terminator after every value, marking where one field ends and the
	 * next key begins.
	 */
	private static final String FINAL_CHARACTER = "|";
	/**
	 * Ids run from 1 to 33 in declaration order, and each key is unique among the constants. The
	 * last argument marks the type as mandatory (TRUE, eight of them) or optional (FALSE).
	 */
	public static final RecordTypeHsbc TRANSACTION_PLAN = new RecordTypeHsbc(new Integer(1), "TRN", "Transaction Type", Boolean.TRUE);
	public static final RecordTypeHsbc TRANSACTION_AMOUNT = new RecordTypeHsbc(new Integer(2), "AMT", "Total Amount", Boolean.TRUE);
	public static final RecordTypeHsbc TIP_TYPE = new RecordTypeHsbc(new Integer(3), "TIP", "Tip Type", Boolean.FALSE);
	public static final RecordTypeHsbc TIP_AMOUNT = new RecordTypeHsbc(new Integer(4), "TAM", "Amount of the tip", Boolean.FALSE);
	public static final RecordTypeHsbc CURRENCY = new RecordTypeHsbc(new Integer(5), "CUR", "Currency", Boolean.FALSE);
	public static final RecordTypeHsbc PROMO_TYPE = new RecordTypeHsbc(new Integer(6), "PMT", "Type Of Promotion", Boolean.FALSE);
	public static final RecordTypeHsbc PROMOTIONAL_MONTHS = new RecordTypeHsbc(new Integer(7), "PMO", "The number of installments.", Boolean.FALSE);
	public static final RecordTypeHsbc PROMO_DEFERRAL = new RecordTypeHsbc(new Integer(8), "PDE", "Quantity of months to defer the first payment.", Boolean.FALSE);
	public static final RecordTypeHsbc CUSTOMER = new RecordTypeHsbc(new Integer(9), "CUS", "Customer", Boolean.TRUE);
	public static final RecordTypeHsbc REFERENCES = new RecordTypeHsbc(new Integer(10), "RE1", "Reference.", Boolean.FALSE);
	public static final RecordTypeHsbc SELLER = new RecordTypeHsbc(new Integer(11), "SE1", "Seller", Boolean.FALSE);
	public static final RecordTypeHsbc TRANSACTION_IDENTIFIER = new RecordTypeHsbc(new Integer(12), "TID", "Transaction Identifier", Boolean.TRUE);
	public static final RecordTypeHsbc TRANSACTION_SEQUENCE = new RecordTypeHsbc(new Integer(13), "TRS", "Sequence Transaction.", Boolean.TRUE);
	public static final RecordTypeHsbc AUTHORIZATION = new RecordTypeHsbc(new Integer(14), "AUC", "Authorization", Boolean.TRUE);
	public static final RecordTypeHsbc ISSUER_RESPONSE_CODE = new RecordTypeHsbc(new Integer(15), "IRC", "Response Code", Boolean.TRUE);
	public static final RecordTypeHsbc INPUT_METHOD = new RecordTypeHsbc(new Integer(16), "IMT", "Input Method", Boolean.TRUE);
	public static final RecordTypeHsbc QUICK_PAYMENT_SERVICE = new RecordTypeHsbc(new Integer(17), "QPS", "Quick Payment System", Boolean.FALSE);
	public static final RecordTypeHsbc PRIMARY_ACCOUNT_NUMBER = new RecordTypeHsbc(new Integer(18), "PAN", "Primary Account Number", Boolean.FALSE);
	public static final RecordTypeHsbc MASKED_CARD_NUMBER = new RecordTypeHsbc(new Integer(19), "MCN", "PAN Masked", Boolean.FALSE);
	public static final RecordTypeHsbc CARD_HOLDER_NAME = new RecordTypeHsbc(new Integer(20), "CHN", "Card Holder", Boolean.FALSE);
	public static final RecordTypeHsbc ACCOUNTING_NATURE = new RecordTypeHsbc(new Integer(21), "ACN", "Type Of Card", Boolean.FALSE);
	public static final RecordTypeHsbc BRAND_NAME = new RecordTypeHsbc(new Integer(22), "CBN", "Brand Name", Boolean.FALSE);
	public static final RecordTypeHsbc CARD_PRODUCT_NAME = new RecordTypeHsbc(new Integer(23), "CPN", "Card Product Name", Boolean.FALSE);
	public static final RecordTypeHsbc ISSUER = new RecordTypeHsbc(new Integer(24), "ISU", "Issuer", Boolean.FALSE);
	public static final RecordTypeHsbc AFFILIATION = new RecordTypeHsbc(new Integer(25), "AFF", "Affiliation", Boolean.FALSE);
	public static final RecordTypeHsbc AFFILIATION_ADDITIONAL_REFERENCE = new RecordTypeHsbc(new Integer(26), "AAR", "Affiliation Additional Reference", Boolean.FALSE);
	public static final RecordTypeHsbc NOTES = new RecordTypeHsbc(new Integer(27), "NOT", "Notes", Boolean.FALSE);
	public static final RecordTypeHsbc ERROR = new RecordTypeHsbc(new Integer(28), "ERR", "ERROR", Boolean.FALSE);
	public static final RecordTypeHsbc BITMAP = new RecordTypeHsbc(new Integer(29), "RBM", "BITMAP", Boolean.FALSE);
	public static final RecordTypeHsbc TERMINAL_MODEL = new RecordTypeHsbc(new Integer(30), "MDL", "Terminal Model", Boolean.FALSE);
	public static final RecordTypeHsbc TERMINAL_OPERATING_SYSTEM = new RecordTypeHsbc(new Integer(31), "VOS", "VOS", Boolean.FALSE);
	public static final RecordTypeHsbc TERMINAL_SERIAL_NUMBER = new RecordTypeHsbc(new Integer(32), "VSN", "Terminal", Boolean.FALSE);
	public static final RecordTypeHsbc PERMANENT_TERMINAL_IDENTIFIER = new RecordTypeHsbc(new Integer(33), "VID", "Permanent Terminal Identifier", Boolean.FALSE); 

	private final Integer idRecord;
	private final String key;
	private final String description;
	private final Boolean mandatory;
	/**
	 * No instance beyond the constants above can be created from outside this class. All four
	 * fields are final and are set only here.
	 */
	private RecordTypeHsbc(Integer idRecord, String key, String description, Boolean mandatory) {
		super();
		this.idRecord = idRecord;
		this.key = key;
		this.description = description;
		this.mandatory = mandatory;
	}

/**
 * The result is the key, then the value unchanged, then "|". For example,
 * getCommand(TRANSACTION_AMOUNT, "150.00") yields "AMT150.00|". StringBuilder appends a null value
 * as the text "null", and a null recordType throws NullPointerException. The mandatory flag is not
 * consulted here, so a field can be built for any type.
 */
public static String getCommand(RecordTypeHsbc recordType,String value){
	return new StringBuilder(String.valueOf(recordType.getKey()))
			.append(value)
			.append(FINAL_CHARACTER).toString();
}

	/**
	 * Returns the boxed id given at construction, which is 1 to 33 for the constants.
	 */
	public Integer getIdRecord() {
		return idRecord;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * The value is boxed, but every constant sets it to TRUE or FALSE, so it is never null for
	 * them.
	 */
	public Boolean getMandatory() {
		return mandatory;	
	}

}
