/*
 * Builds and reads back a 27-character warranty code that packs a 10-character serial number, a
 * start date, a test date and a 3-hex-digit failure code into 110 bits. The single INSTANCE reads
 * the serial number and BIOS release date once when constructed, falling back to fixed or current
 * values, and getID combines them with the current time. Encoding maps serial characters to 6-bit
 * codes through map_A, lays out the fields, appends an 8-bit XOR checksum, then writes each 5 bits
 * as one map_B symbol with dashes and the version suffix. Decoding runs these steps backwards.
 * Failures come back as text rather than exceptions.
 */
package vision.common.files;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import vision.common.device_tables.ActualDeviceTables2;

/**
 * As an enum with one constant, its constructor runs once on first use, so every caller shares the
 * same serial number and start date.
 */
public enum WarrantyID
{
	//*************************************************************************************************************************************************
	// Usage: ask the single instance for an ID (returned as a String):
	// 
	// String warrantyId = WarrantyID.INSTANCE.getID("A23");
	// 
	// The result is a 27-character string formatted in 4 parts:
	//
	// [XXXXXX]-[XXXXXX]-[XXXXXX]-[XXXX]
	//
	// The characters come from a 32-symbol alphabet (0-9 and A-X without I and O); the last 2 characters are the
	// warranty ID version ("03").
	//*************************************************************************************************************************************************
	
	INSTANCE;
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------
	// Public API:
	// ------------------------------------------------------------------------------------------------------------------------------------------------
	
	public String getID(String failure_code) {
		// The test date is the moment of the call; serial number and start date are the values
		// fixed by the constructor.
		Date test_date = new Date();
		
		// Yields an empty string if any encoding step throws.
		return this.encode(_serial_number, _start_date, test_date, failure_code);
	}
	
	
	public String getData(String warranty_id)
	{
		// The result is text either way: four labelled field lines on success, or a message
		// starting with "WID" for a bad format or checksum.
		return this.decode(warranty_id);
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------
	// Constructors:
	// ------------------------------------------------------------------------------------------------------------------------------------------------
	
	WarrantyID()
	{
		// Field initializers such as map_A and the null defaults run before this body, so the
		// values read here are not overwritten afterwards.
		this.readSerialNumber();
		this.readStartDate();
	}
	
	/**
	 * Called by main with explicit data; an empty serial or null date falls back to the stored or
	 * current value, but a null serial would throw on isEmpty.
	 */
	private String getID(String serial_number, Date start_date, Date test_date, String failure_code)
	{
		if (serial_number.isEmpty()) serial_number = _serial_number;
		if (start_date == null) start_date = _start_date;
		if (test_date == null) test_date = new Date();
		
		return this.encode(serial_number, start_date, test_date, failure_code);
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------
	// Private stuff:
	// ------------------------------------------------------------------------------------------------------------------------------------------------	
	
	private String encode(String serial_number, Date start_date, Date test_date, String failure_code)
	{
		if (dbg)
			System.out.println("encode " + serial_number + ", " + start_date + ", " + test_date + ", " + failure_code +":");
		
		try {
			// Build WID:
			StringBuilder sb = new StringBuilder();
			
			
			// A 10-character serial gives 60 bits; the 30-bit split puts characters 6 to 10 first
			// and characters 1 to 5 after the dates. A serial shorter than five characters makes
			// this substring throw.
			String encsn = this.encodeStringA(serial_number);
			sb.append(encsn.substring(30, encsn.length()));
			
			// Each date takes 15 bits, so the dates occupy bits 30 to 60.
			sb.append(this.encodeDate(start_date));
			sb.append(this.encodeDate(test_date));
			
			sb.append(encsn.substring(0, 30));
			
			// Adds 12 bits, bringing the data to 102 bits; decode relies on these exact offsets.
			sb.append(encodeFailureCode(failure_code));
			
			// Generate checksum:
			sb.append(this.checksum(sb.toString(), 0x66));
			
			// Eight checksum bits bring the total to 110, which splits evenly into the 22 five-bit
			// symbols written next.
			String pass_A = sb.toString();
			
			if (dbg)
				System.out.println("pass A = [" + pass_A.length() +"]" + pass_A);
			
			// Translate to base32 alphanumeric:
			String pass_B = this.encodeStringB(pass_A) + _version;
			
			if (dbg)
				System.out.println("pass B = [" + pass_B.length() +"]" + pass_B);
			
			return pass_B;
		}
		catch (Exception e)
		{
			// Any exception in the steps above ends here and the caller gets an empty string.
			Trace.println("ERROR: could not compute warranty id:");
			Trace.println(e);
			return "";
		}
	}
	
	private String decode(String wid)
	{
		if (dbg)
			System.out.println("decode " + wid +":");
		
		// Validating first guarantees every symbol maps back to five bits, so the binary string is
		// exactly 110 long.
		String format_error = checkIDFormat(wid);
		if (!format_error.isEmpty()) {
			return format_error;
		}
		
		String binary_string = this.decodeStringB(wid);
		
		if (dbg)
			System.out.println("B = [" + binary_string.length() +"]" + binary_string);
		
		// The last 8 bits are the checksum written by encode; the first 102 are the data it
		// covered.
		String recorded_checksum = binary_string.substring(102);
		binary_string = binary_string.substring(0, 102);
		
		// Must use the same key as encode, or no code would verify.
		String calculated_checksum = this.checksum(binary_string, 0x66);
		
		if (!calculated_checksum.equals(recorded_checksum))
			return "WID: checksum error";
		
		if (dbg)
			System.out.println("pass A = [" + binary_string.length() +"]" + binary_string + " + cks = [" + recorded_checksum.length() +"]" + recorded_checksum);
		
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("failure code  = " + this.decodeFailureCode(binary_string.substring(90,102)) + ln);
		// Bits 60 to 90 hold the first five serial characters and bits 0 to 30 the last five, so
		// joining them in this order restores the original serial.
		sb.append("serial number = " + decodeStringA(binary_string.substring(60,90) + binary_string.substring(0, 30)) + ln);
		sb.append("test date     = " + decodeDate(binary_string.substring(45,60)) + ln);
		sb.append("start date    = " + decodeDate(binary_string.substring(30,45)));
		
		return sb.toString();
	}	
	
	/**
	 * Returns an empty string when the code is well formed, otherwise the first error found.
	 */
	private String checkIDFormat(String wid) {
		// Warranty ID is 27 characters long: 6 alphanumerics + '-' + 6 alphanumerics + '-' + 6 alphanumerics + '-' + 4 alphanumerics + "03"
		if (wid.length() != 27) {
			return "WID error: invalid size";
		}
		
		// Check last 2 digits:
		if (!wid.substring(25).equals(_version)) {
			return "WID error: unsupported WID version";
		}
		
		// Positions 6, 13 and 20 (where i+1 is 7, 14, 21) must be dashes; every other position,
		// including the "03" suffix, must be a map_B symbol, matched case-insensitively so
		// lowercase input passes.
		for (int i = 0; i < 27; i++) {
			char c = wid.charAt(i);
			if ((i > 0) && ((i+1) % 7 == 0)) {
				if (c != '-') {
					return "WID error: invalid format";
				}
			}
			else if (this.decodeUnitB(""+c) == null) {
				return "WID: invalid format";
			}
		}
		return "";
	}
	
	private void readSerialNumber()
	{
	      try
	      {
	         // "AA00000000" is used when the lookup throws, returns empty, or returns a length
	         // other than 10, since encode's 30-bit split assumes exactly 10 characters.
	         _serial_number = ActualDeviceTables2.getInstance().getSystemSerialNumber();
	      }
			catch (Exception e)
			{
	      	Trace.println("ERROR: could not retrieve system serial number:");
				Trace.println(e);
				_serial_number = "AA00000000";
				Trace.println("sn = " + _serial_number);
				return;
			}
		if (_serial_number.isEmpty())
		{
			Trace.println("ERROR: Serial Number not found in Actual Device Tables");
			_serial_number = "AA00000000";
			Trace.println("sn = " + _serial_number);
			return;
		}
		if (_serial_number.length() != 10)
		{
			Trace.println("ERROR: serial number is invalid");
			_serial_number = "AA00000000";
			Trace.println("sn = " + _serial_number);
			return;
		}
	}
	
	// Caution: as a side effect, this method creates and sets _start_date. 
	private void readStartDate()
	{
		String bios_date;
	
		try
		{
			bios_date = ActualDeviceTables2.getInstance().getBIOSReleaseDate();
		}
		catch (Exception e)
		{
			Trace.println("ERROR: BIOS Release Date not found in Actual Device Tables:");
			Trace.println(e);
			_start_date = new Date();
			Trace.println("sd = 'now'");
			return;
		}
		
		try
		{
			// SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
			// into the next year instead of raising ParseException.
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			_start_date = formatter.parse(bios_date);
		}
		catch (ParseException e)
		{
			Trace.println(e);
			Trace.println("Check that product/BiosReleaseDate property exists in Actual Device Tables and its value is 'mm/dd/yyyy' formatted as per SMBIOS standard");
			_start_date = new Date();
			Trace.println("sd = 'now'");
			return;
		}
	}
	
	// XOR all bytes of the input string (imagined as 8-digit blocks) by a key.
	private String checksum(String s, int key)
	{
		// For 102 data bits: the trailing "00" pads to 104 bits, that is 13 bytes, and the loop
		// walks them from the end; the leading 8 zeros are never read.
		String ss = "00000000" + s + "00";
		int slen = ss.length();
		
		if (dbg)
			System.out.println("s = [" + slen +"]" + ss);
		
		String sbyte;
		Integer ibyte;
		
		// Starting from the key means all-zero data yields 0x66, i.e. 01100110.
		int xores = key;
		for (int i=0; i<13; i++)
		{
			sbyte = ss.substring(slen - i*8 -8, slen - i*8);
			ibyte = Integer.valueOf(sbyte, 2);
			xores ^= ibyte;
			if (dbg)
				System.out.println("byte "+i+" ("+(slen - i*8 -8)+"-"+(slen - i*8)+") = "+sbyte+" = 0x"+Integer.toHexString(ibyte) + " XOR= 0x"+Integer.toHexString(xores));
		}
		// The key and every byte are below 256, so the XOR fits in 8 bits; padding and keeping the
		// last 8 gives a fixed-width result.
		String css = "00000000" + Integer.toBinaryString(xores);
		css = css.substring(css.length() - 8, css.length());
		if (dbg)
			System.out.println("CS s XOR 0x"+Integer.toHexString(key)+" = [" + css.length() +"]" + css + " = 0x"+Integer.toHexString(Integer.valueOf(css, 2)));
		return css;
	}
	
	// Encode a date as the combination of a 6-bit year (with an offset of 2000) and a 9-bit day-of-year; years from 2064 on wrap around.
	private String encodeDate(Date d)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		// 2007 gives 7, which becomes 000111; only the low 6 bits are kept.
		String ybins = "000000" + Integer.toBinaryString(c.get(Calendar.YEAR) - 2000);
		String yxtract = ybins.substring(ybins.length()-6, ybins.length());

		if (dbg)
			System.out.println("Y " + c.get(Calendar.YEAR) + " = [" + ybins.length() +"]" + ybins + ", Yx = [" + yxtract.length() +"]" + yxtract);
		
		// Day-of-year runs 1 to 366 and fits 9 bits; February 1 is day 32, which becomes
		// 000100000.
		String dbins = "000000000" + Integer.toBinaryString(c.get(Calendar.DAY_OF_YEAR));
		String dxtract = dbins.substring(dbins.length()-9, dbins.length());

		 if (dbg)
			System.out.println("D " + c.get(Calendar.DAY_OF_YEAR) + " = [" + dbins.length() +"]" + dbins + ", Dx = [" + dxtract.length() +"]" + dxtract);
		
		return yxtract+dxtract;
	}
	
	
	private String decodeDate(String s)
	{
		String date = "(invalid)";
		
		try	{
			// Decoded years always fall between 2000 and 2063.
			Integer year = Integer.valueOf(s.substring(0, 6), 2) + 2000;
			Integer doty = Integer.valueOf(s.substring(6, 15), 2);
			// The calendar starts at the current time and only year and day-of-year are set, which
			// is all the output format shows.
			GregorianCalendar cal  = new  GregorianCalendar();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.DAY_OF_YEAR, doty);
	
			// The month abbreviation follows the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
			date = sdf.format(cal.getTime());
		}
		catch (NumberFormatException e) { }
		
		if (dbg)
			System.out.println("TD " + s  + " = " + date);
		
		return date;
	}
	
	// Encode a 3-Hex-digit value as a 3x4-bit string.
	// Caution: it doesn't return an error on an invalid input (i.e. failure_code.length() != 3).
	private String encodeFailureCode(String fc)
	{
		Integer fci = 0;
		try
		{
			// "A23" parses to 2595, which is 101000100011; unparseable input such as "#3" is
			// encoded as 000.
			fci = Integer.valueOf(fc, 16);
		}
		catch (NumberFormatException e)
		{
            Trace.println("ERROR: could not parse failure code to integer:");
            Trace.println(e);
            fci = 0;
		}
		
		String efc = "000000000000" + Integer.toBinaryString(fci);
		// Keeping the last 12 bits drops any digits beyond three hex digits.
		efc = efc.substring(efc.length()-12, efc.length());
		
		if (dbg)
			System.out.println("FC \"" + fc + "\" = [" + efc.length() +"]" + efc);
		
		return efc;
	}
	
	private String decodeFailureCode(String s)
	{			
		String dfc;
		
		try {
			// Twelve bits are at most FFF, so "%03X" gives three uppercase hex digits; "301" comes
			// back as "301".
			dfc = String.format("%03X", Integer.valueOf(s, 2));
		}
		catch (NumberFormatException e) {
			dfc = "000 (invalid)";
		}
		if (dbg)
			System.out.println("FC \"" + s + "\" = [" + dfc.length() +"]" + dfc);
		
		return dfc;
	}
	
	
	private String encodeStringA(String s)
	{
		// Uppercasing makes "cnd7101234" encode the same as "CND7101234"; each character adds 6
		// bits.
		String us = s.toUpperCase();
		StringBuilder sb = new StringBuilder();
		
		for (int i=0; i<us.length(); i++)
			sb.append(encodeUnitA(us.charAt(i)));
	
		String es = sb.toString();
	
		if (dbg)
			System.out.println("A \"" + s + "\" = [" + es.length() +"]" + es);
		
		return es;
	}
		
	
	private String decodeStringA(String s)
	{
		StringBuilder sb = new StringBuilder();
		
		// Expects a length that is a multiple of 6; decode passes 60 bits for 10 characters.
		for (int i=0; i<s.length(); i+=6)
			sb.append(decodeUnitA(s.substring(i, i+6)));
	
		String ds = sb.toString();
	
		if (dbg)
			System.out.println("A \"" + s + "\" = [" + ds.length() +"]" + ds);
		
		return ds;
	}
	
	
	private String encodeUnitA(char c)
	{
		// Returns null for characters outside 0-9 and A-Z.
		return map_A.get(""+c);
	}
	
	
	private String decodeUnitA(String s)
	{
		// Reverse lookup by linear search over the map; returns null when no code matches.
		for (String key: map_A.keySet())
		{
			if (map_A.get(key).equalsIgnoreCase(s))
				return key;
		}
		
		return null;
	}
	
	
	private final HashMap<String, String> map_A = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("0", "000001"); put("1", "010010"); put("2", "110000"); put("3", "101111"); put("4", "010011"); put("5", "101010");
			put("6", "110011"); put("7", "001100"); put("8", "100001"); put("9", "111000"); put("A", "100111"); put("B", "011110");
			put("C", "111110"); put("D", "111111"); put("E", "111100"); put("F", "000000"); put("G", "000100"); put("H", "001000");
			put("I", "010000"); put("J", "001111"); put("K", "010101"); put("L", "000011"); put("M", "111101"); put("N", "110100");
			put("O", "000111"); put("P", "111001"); put("Q", "110001"); put("R", "111010"); put("S", "101101"); put("T", "101001");
			put("U", "110111"); put("V", "100011"); put("W", "111011"); put("X", "011111"); put("Y", "000010"); put("Z", "100000"); 
		}
	};
	
	
	private String encodeStringB(String s)
	{
		StringBuilder sb = new StringBuilder();
		
		// 22 groups of 5 bits cover all 110 bits; a dash before symbols 6, 12 and 18 gives the
		// 6-6-6-4 layout. With serial "CND7101234", the first ten bits 0000001010 become "0L".
		for (int i=0; i<22; i++)
		{
			if (i>0 && i%6 == 0)
				sb.append("-");
			
			String five_bits = s.substring(i*5, i*5+5);
			sb.append(encodeUnitB(five_bits));
		}
		
		String es = sb.toString();
	
		if (dbg)
			System.out.println("B \"" + s + "\" = [" + es.length() +"]" + es);
		
		return es;
	}
	
	
	private String decodeStringB(String s)
	{
		StringBuilder sb = new StringBuilder();
		
		// The first 25 characters = 22 code digits + 3 dashes; the trailing "03" is skipped:
		char c;
		for (int i=0; i<25; i++)
		{
			c = s.charAt(i);
			if (c != '-')
				sb.append(decodeUnitB(""+c));
		}
		String ds = sb.toString();
	
		if (dbg)
			System.out.println("B \"" + s + "\" = [" + ds.length() +"]" + ds + " + \"03\"");
		
		return ds;
	}
	
	// 5-bit string to 1-digit Base-32 encoding function
	private String encodeUnitB(String s)
	{
		// Returns null for any key that is not one of the 32 five-bit strings.
		return map_B.get(s);
	}
	
	
	private String decodeUnitB(String s)
	{
		// Returns null for dashes and symbols outside the alphabet, which checkIDFormat treats as
		// a format error.
		for (String key: map_B.keySet())
		{
			if (map_B.get(key).equalsIgnoreCase(s))
				return key;
		}
		
		return null;
	}
	
	
	private final HashMap<String, String> map_B = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("00000", "0"); put("00001", "1"); put("00010", "2"); put("00011", "3"); put("00100", "4"); 
			put("00101", "5"); put("00110", "6"); put("00111", "7"); put("01000", "8"); put("01001", "9"); 
			put("01010", "A"); put("01011", "B"); put("01100", "C"); put("01101", "D"); put("01110", "E");
			put("01111", "F"); put("10000", "G"); put("10001", "H"); put("10010", "J"); put("10011", "K"); 
			put("10100", "L"); put("10101", "M"); put("10110", "N"); put("10111", "P"); put("11000", "Q");
			put("11001", "R"); put("11010", "S"); put("11011", "T"); put("11100", "U"); put("11101", "V");
			put("11110", "W"); put("11111", "X"); 
		}
	};
	
	
	/**
	 * Set once by the constructor and read by getID as defaults.
	 */
	private String _serial_number = null;
	private Date _start_date = null;	
	/**
	 * Appended by encode and required as the last two characters by checkIDFormat.
	 */
	private final String _version = "03"; 
	
	/**
	 * Turns on the System.out traces of each step in every method.
	 */
	public static boolean dbg = false;
	/**
	 * Separates the decoded field lines returned by decode.
	 */
	final private static String ln = java.lang.System.getProperty("line.separator");
	
	// Test:
	public static void main(String args[])
	{
		dbg = false;
		
		// test instance
		String wid1 = WarrantyID.INSTANCE.getID("A23");
		System.out.println("wid1 = " + wid1);
		System.out.println(WarrantyID.INSTANCE.decode(wid1));
		
		// test getID with explicit data
		GregorianCalendar start_date = new GregorianCalendar(2007, 1, 1);
		GregorianCalendar test_date  = new GregorianCalendar(2007, 2, 12);
		String wid2 = WarrantyID.INSTANCE.getID("cnd7101234", start_date.getTime(), test_date.getTime(), "301");
		System.out.println("wid2 = " + wid2);
		// Compares the code built from fixed inputs with a known result, checking the whole
		// pipeline end to end.
		System.out.println("     = 0LN2WK-3H03J7-XD7UQJ-60E203 = expected value (equality=" + wid2.equals("0LN2WK-3H03J7-XD7UQJ-60E203") + ")");
		System.out.println(WarrantyID.INSTANCE.decode(wid2));
		
		// test invalid data
		WarrantyID.INSTANCE.getID("#3");
	}
}
