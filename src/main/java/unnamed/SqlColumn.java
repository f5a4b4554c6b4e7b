package unnamed;

// column definition of a database table
public class SqlColumn extends NullTextHolder
{
	public String columnName = null;
	public boolean nullable = false;
	public boolean unique = false;
	public boolean primaryKey = false;
	// a plain (non-unique) index is made for the column
	public boolean indexed = false;

	// 1 VARCHAR, 2 INTEGER, 4 DOUBLE, 5 TEXT
	public int sqlType = 1;
	public String expression = null;

	// default value as SQL: the expression in parentheses, else the value
	// in 'nullText' (quoted for VARCHAR), or null for NULL
	public final String toSqlValue()
	{
		OtString textValue = this.nullText;
		String content = this.expression;

		if (content != null) {
			return String.format("(%1$s)", content);
		}
		else {
			if (textValue != null)
			{
				if (!textValue.equalsWithCase("NULL", true))
				{
					int columnType = this.sqlType;
					String text = textValue.value;
					if (columnType == 1) {
						// VARCHAR defaults are wrapped in double quotes without escaping embedded
						// quotes.
						return String.format("\"%1$s\"", text);
					}
					else {
						return text;
					}
				}
			}
			return null;
		}
	}

	public final String getSqlType()
	{
		switch (this.sqlType)
		{
		case 1: return "VARCHAR";
		case 2: return "INTEGER";
		case 4: return "DOUBLE";
		case 5: return "TEXT";
		default: return null;
		}
	}

	public final void setZeroDouble()
	{
		// Zero is stored with 16 decimals, e.g. "0.0000000000000000".
		OtString value = OtString.format("%1$.16f", 0.0);
		if (this.nullText != value) {
			this.nullText = value;
		}
	}

	public final void setLongValue(long value)
	{
		OtString text = OtString.format("%1$d", value);
		if (this.nullText != text) {
			this.nullText = text;
		}
	}

}
