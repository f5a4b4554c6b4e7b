/*
 * Reads a TrueType font file to pull out its family, subfamily and complete names. The constructor
 * first reads the table directory, then the naming table found through the directory's "name"
 * entry, then scans the name records for each of the three names; each step depends on the fields
 * the previous one filled. Every read reopens the file so that skip offsets count from the file
 * start, and multi-byte numbers are decoded big-endian by readType.
 */
package quabevio.melvovio.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class ttf
{
	FileInputStream in;
	private TableDirectory table_directory = null;
	private NamingTable nameing_table = null;
	private String filename;
	
	/**
	 * Placeholders returned by the getters when no matching record is found.
	 */
	private String font_family_name = "???";
	private String font_sub_family_name = "???";
	private String font_complete_name = "???";
	
	public String getFamily() {
		return font_family_name;
	}

	public String getSubFamilyName() {
		return font_sub_family_name;
	}
	
	public String getCompleteFamilyName() {
		return font_complete_name;
	}

	/**
	 * One 16-byte table directory record: a 4-byte tag followed by three 4-byte values for
	 * checksum, offset from file start and length.
	 */
	public class TableDirectoryEntry
	{
		public String tag = "";
		public long check_sum = 0;
		public long offset = 0;
		public long lenght = 0;
		/**
		 * Position of this entry in the directory, set by the caller rather than read from the
		 * file.
		 */
		public long array_id = 0;
		
		public TableDirectoryEntry(long aArrayId)
		{
			array_id = aArrayId;
		}

		public void read(FileInputStream in)
		{
			tag = ttf.readTag(ttf.this, in);
			check_sum = ttf.readValue(ttf.this, in, 4);
			offset = ttf.readValue(ttf.this, in, 4);
			lenght = ttf.readValue(ttf.this, in, 4);
		}
		@Override
		public String toString() {

			String retval = "" + TableDirectoryEntry.class.getSimpleName() + "{ ";
			 // getFields lists only public fields, so every field shown here is printed; a field
			 // that fails is logged and skipped.
			 Field[] fields = TableDirectoryEntry.class.getFields();
			
			for (Field field: fields){
				String var_name = field.getName();
				try {
					retval += var_name + " = " + field.get(this).toString() + "\t";
				} catch (Throwable exception) {
					exception.printStackTrace();
				}
			}
			
			retval = retval.concat(" }\n");				
			return retval;
		}
		
	};

	/**
	 * One 12-byte name record made of six 2-byte values; the lookups add strings_offset to the end
	 * of the record list to find the string.
	 */
	public class NameRecord
	{
		public long platform_id = 0;
		public long platform_endcoding = 0;
		public long language_id = 0;
		public long name_id = 0;
		public long strings_length = 0;
		public long strings_offset = 0;
		public long array_id = 0;
		
		public NameRecord(int aArrayId)
		{
			array_id = aArrayId;
		}

		public void read(FileInputStream in)
		{
			platform_id = ttf.readValue(ttf.this, in, 2);
			platform_endcoding = ttf.readValue(ttf.this, in, 2);
			language_id = ttf.readValue(ttf.this, in, 2);
			name_id = ttf.readValue(ttf.this, in, 2);
			strings_length = ttf.readValue(ttf.this, in, 2);
			strings_offset = ttf.readValue(ttf.this, in, 2);
		}
		@Override
		public String toString() {

			String retval = "" + NameRecord.class.getSimpleName() + "{ ";
			 Field[] fields = NameRecord.class.getFields();
			
			for (Field field: fields){
				String var_name = field.getName();
				try {
					retval += var_name + " = " + field.get(this).toString() + "\t\t";
				} catch (Throwable exception) {
					exception.printStackTrace();
				}
			}
			
			retval = retval.concat("}\n");				
			return retval;
		}
	};

	/**
	 * The font header at file start: six 2-byte values, the first two being the 4-byte version
	 * split in halves, then number_tables directory entries.
	 */
	public class TableDirectory
	{
		public long major_version = 0;
		public long minor_version = 0;
		public long number_tables = 0;
		public long search_range = 0;
		public long entry_selector = 0;
		public long range_shift = 0;
		public TableDirectoryEntry[] entrys;
		
		private TableDirectory()
		{
		}
		
		/**
		 * Returns the first entry whose tag contains "name", or null when none does.
		 */
		public TableDirectoryEntry getNamingTable() {
			for (int i = 0; i < entrys.length; i++) {
				final TableDirectoryEntry r = entrys[i];
				if (r.tag.contains("name"))
					return r;
			}
			return null;
		}
		
		public void read(FileInputStream in)
		{
			major_version = ttf.readValue(ttf.this, in, 2);
			minor_version = ttf.readValue(ttf.this, in, 2);
			number_tables = ttf.readValue(ttf.this, in, 2);
			search_range = ttf.readValue(ttf.this, in, 2);
			entry_selector = ttf.readValue(ttf.this, in, 2);
			range_shift = ttf.readValue(ttf.this, in, 2);
			
			 // The array length comes from the file, so zero tables gives an empty directory.
			 entrys = new TableDirectoryEntry[(int) number_tables];
			for (int i = 0; i < number_tables; i++) {
				entrys[i] = new TableDirectoryEntry(i);
				entrys[i].read(in);
			}
		}
		
		@Override
		public String toString() {

			String retval = "\n" + TableDirectory.class.getSimpleName() + "{" + "\n";
			 Field[] fields = TableDirectory.class.getFields();
			
			for (Field field: fields){
				String var_name = field.getName();
				try {
					Object value = field.get(this);
					// The entry array is expanded entry by entry; any other field is printed with
					// its own toString.
					if(value instanceof TableDirectoryEntry[])
					{
						retval += var_name + " = {\n";
						for(int i = 0; i < entrys.length; i++)
						{
							retval += entrys[i].toString();
						}
						retval += "}\n";
					}
					else {					
						 retval += var_name + " = " + value.toString() + "\n";
					}
					
				} catch (Throwable exception) {
					exception.printStackTrace();
				}
			}
			
			retval = retval.concat("}\n");				
			return retval;
		}
	};

	/**
	 * The naming table header of three 2-byte values followed by number_records name records;
	 * header plus records take 6 + 12 * number_records bytes.
	 */
	public class NamingTable
	{
		public long format_selector = 0;
		public long number_records = 0;
		public long offset = 0;
		public NameRecord[] name_records = null;
		
		private NamingTable()
		{
		}
		
		public void read(FileInputStream in)
		{			
			format_selector = ttf.readValue(ttf.this, in, 2);
			number_records = ttf.readValue(ttf.this, in, 2);
			offset = ttf.readValue(ttf.this, in, 2);
			 name_records = new NameRecord[(int) number_records];
			for (int i = 0; i < number_records; i++) {
				name_records[i] = new NameRecord(i);
				name_records[i].read(in);			
			}
		}
		@Override
		public String toString() {

			String retval = "" + NamingTable.class.getSimpleName() + "{\n";
			 Field[] fields = NamingTable.class.getFields();
			
			for (Field field: fields){
				String var_name = field.getName();
				try {
					Object ref = field.get(this);
					if(ref instanceof NameRecord[])
					{
						retval += var_name + " = {\n";
						for(int i = 0; i < name_records.length; i++)
						{
							retval += name_records[i].toString();
						}
						retval += "}\n";
					}
					else {
						retval += var_name + " = " + ref.toString() + "\n";
					}
					
				} catch (Throwable exception) {
					exception.printStackTrace();
				}
			}
			
			retval = retval.concat("}\n");				
			return retval;
		}
	};

	public ttf(final String aFileName)
	{
		filename = aFileName;
		readTableDirectory();
		readNameTable();
		lookupFontFamilyName();
		lookupFontSubFamilyName();
		lookupFontCompleteFamilyName();
	}
		
	/**
	 * With is_utf16 each 2-byte big-endian unit becomes one char, so len is a byte count and an
	 * odd last byte is never read; bytes 00 41 00 42 give "AB".
	 */
	private String readString(FileInputStream in, int len, boolean is_utf16)
	{	
		String retval = new String("");
		if(!is_utf16)
		return  readString(in,len);
		
		for (int i = 0; i < len / 2;i++) {
			long temp =  readType(in, 2);
			char tc = (char)temp;
			String ts = ""+tc;
			retval = retval.concat(ts);
		}
		return retval;
	}
	
	/**
	 * Decodes len raw bytes with the platform default charset; a read error leaves the result
	 * empty.
	 */
	private String readString(FileInputStream in, int len)
	{	
		String retval = new String("");
		try
		{		
			byte[] buf = new byte[len];
			in.read(buf);
			retval = retval.concat(new String(buf));
		} 
		catch(IOException e) { /*do nothing */ }
		
		return retval;
	}
	
	// Reads a big-endian unsigned value of len bytes
	private long readType(FileInputStream in, int len)
	{	
		long retval = 0;
		
		try
		{
			byte[] buf = new byte[len];
			// Bytes the stream does not fill stay zero.
			in.read(buf);

			for(int i = 0; i < len; i++)
			{															
				// Each byte is masked to 0..255 before shifting so sign extension cannot set high
				// bits; for len 2 and bytes 0x01, 0x02 the result is 0x0102 = 258.
				retval |= (((long)buf[i] & 0xFFL) << (8*(len-(i+1))));
			}
		} 
		catch(IOException e) { /*do nothing */ }
		
		return retval;
	}
	
	/**
	 * Exceptions, including a null stream after a failed open, are logged; in is cleared either
	 * way.
	 */
	private void close()
	{
		try { in.close();  } catch (Throwable exception) { exception.printStackTrace(); }
		in = null;
	}
		
	private void open()
	{
		// A failed open is only logged and leaves in unchanged.
		try { in = new FileInputStream(filename);  } catch (Throwable exception) { exception.printStackTrace(); }			
	}

	private void readNameTable()
	{
		 TableDirectoryEntry entry = table_directory.getNamingTable();
		 if(entry != null)
		 {
				open();
				// The entry offset is absolute because the stream was just opened at file start.
				try {  in.skip(entry.offset);  } catch (Throwable exception) { exception.printStackTrace(); }
				
				 nameing_table = new NamingTable();
				 nameing_table.read(in);
				
				close();
		 }
	}
	
	private void readNameTableStringData(int aId)
	{
		int id = aId;
		String ret = null;
		open();
		 TableDirectoryEntry entry = table_directory.getNamingTable();
		 if(entry!= null)
		 {
			 NameRecord record = nameing_table.name_records[id];
			 {
				 // Same position formula as the lookups: table start, plus 12 bytes per record,
				 // plus the record's string offset, plus the 6-byte header.
				 long adressToSeek = entry.offset + (nameing_table.number_records * 12)+ record.strings_offset+6;
				 try
				 {
					 in.skip(adressToSeek);
				 } catch(Throwable error) {error.printStackTrace();}
				 ret = readString(in,(int) record.strings_length);
			 }
		 }
		close();
	}
		
	private void readTableDirectory()
	{
		open();
		
		 table_directory = new TableDirectory();
		 table_directory.read(in);
		
		close();
	}

	/**
	 * Static bridges that let the inner record classes read through a given ttf's private readers.
	 */
	public static long readValue( ttf aPtr, FileInputStream in, int aLen)
	{
		return aPtr.readType(in, aLen);
	}
	
	public static String readTag( ttf aPtr, FileInputStream in)
	{
		return aPtr.readString(in, 4);
	}

		private void lookupFontCompleteFamilyName()
		{
			// Each record gets a fresh stream because skip moves forward from the current
			// position; the first record with name_id 4 and platform_endcoding 0 wins.
			for (int i = 0; i < nameing_table.number_records; i++) {				
				open();
					 TableDirectoryEntry entry = table_directory.getNamingTable();
					 if(entry!= null)
					 {
						 NameRecord record = nameing_table.name_records[i];
						 {
							 // With the name table at offset 300, 10 records and strings_offset
							 // 20, this gives 300 + 120 + 20, and the +6 for the header makes the
							 // skip land on byte 446.
							 long add = entry.offset + (nameing_table.number_records * 12)+ record.strings_offset;
							 try
							 {								
								 in.skip(add+6); 
							 } catch(Throwable error) {error.printStackTrace();}
							 // Strings are decoded as raw bytes, not as UTF-16, whatever the
							 // record's platform.
							 String ret = readString(in,(int) record.strings_length);
							 if(record.name_id == 4 && record.platform_endcoding == 0)
							 { 
								 font_complete_name = ret; 
								 // Closed before returning so the early exit does not leave the
								 // stream open.
								 close();
								 return;
							 }
						 }
					 }
				close();
			}
		}
			
			
			private void lookupFontFamilyName()
			{
				// Same scan as lookupFontCompleteFamilyName, matching name_id 1 for the family
				// name.
				for (int i = 0; i < nameing_table.number_records; i++) {
					open();
						 TableDirectoryEntry entry = table_directory.getNamingTable();
						 if(entry!= null)
						 {
							 NameRecord record = nameing_table.name_records[i];
							 {
								 long add = entry.offset + (nameing_table.number_records * 12)+ record.strings_offset;
								 try
								 {
									 
									 in.skip(add+6); 
								 } catch(Throwable error) {error.printStackTrace();}
								 String ret = readString(in,(int) record.strings_length);
								 if(record.name_id == 1 && record.platform_endcoding == 0)
								 { 
									 font_family_name = ret; 
									 close();
									 return;
								 }
							 }
						 }
					close();
				}
			}
				
			
			private void lookupFontSubFamilyName()
			{
				// Same scan again, matching name_id 2 for the subfamily name.
				for (int i = 0; i < nameing_table.number_records; i++) {
					
					open();
						 TableDirectoryEntry entry = table_directory.getNamingTable();
						 if(entry!= null)
						 {
							 NameRecord record = nameing_table.name_records[i];
							 {
								 long add = entry.offset + (nameing_table.number_records * 12)+ record.strings_offset;
								 try
								 {
									 
									 in.skip(add+6); 
								 } catch(Throwable error) {error.printStackTrace();}
								 String ret = readString(in,(int) record.strings_length);
								 if(record.name_id == 2 && record.platform_endcoding == 0)
								 { 
									 font_sub_family_name = ret;
									 close();
									 return;
								 }
								
							 }
						 }
					close();
				}
			}
			
	
}
