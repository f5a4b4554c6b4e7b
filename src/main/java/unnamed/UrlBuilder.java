/*
 * Assembles a URL string from a scheme, host, path, fragment and a table of query parameters.
 * ToOTString joins only the non-empty parts, each with the separator it needs. IsEqual compares
 * two builders by that rendered text, so builders whose parts render the same are equal.
 */
package unnamed;

public class UrlBuilder extends ComparableObject
{
    public final MutableText scheme;
    public final MutableText host;
    public final MutableText path;
    public final MutableText fragment;
    public final ValueHashTable query;

    /**
     * With useDefaults the scheme is http and the host is a fixed default host; otherwise both
     * start empty. Path, fragment and query start empty in both cases.
     */
    public UrlBuilder(boolean useDefaults)
    {
        if (useDefaults)
        {
            this.scheme = new MutableText("http");
            this.host = new MutableText("www.publisher.example");
        }
        else
        {
            this.scheme = new MutableText();
            this.host = new MutableText();
        }

        this.path = new MutableText();
        this.fragment = new MutableText();
        this.query = new ValueHashTable();
    }

    public UrlBuilder()
    {
        this(true);
    }

    /**
     * Returns a LongValue parameter as its number in text and a string-like one as its text. A
     * missing key, or a value of any other type, gives null.
     */
    public final OtString getQueryValue(String name)
    {
        ValueHashTable parameters = this.query;

        if (parameters.containsKey(new OtString(name)))
        {
            ComparableObject value = parameters.getByName(name);
            LongValue number = ComparableObject.asType(value, LongValue.class);

            if (number != null)
            {
                return OtString.fromLong(number.value);
            }

            OTStringLike text = ComparableObject.asType(value, OTStringLike.class);

            if (text != null)
            {
                return text.ToOTString();
            }
        }

        return null;
    }

    @Override
    public final boolean IsEqual(ComparableObject other)
    {
        // Anything that is not a UrlBuilder is unequal; otherwise the rendered strings are
        // compared.
        UrlBuilder otherUrl = ComparableObject.asType(other, UrlBuilder.class);

        if (otherUrl == null)
        {
            return false;
        }
        else
        {
            return this.ToOTString().IsEqual(otherUrl.ToOTString());
        }
    }

    @Override
    public final OtString ToOTString()
    {
        MutableText result = new MutableText(512);
        MutableText scheme = this.scheme;

        if (scheme.buffer.length() > 0)
        {
            result.appendText(scheme);
            result.appendString("://");
        }

        MutableText host = this.host;
        int hostLength = host.buffer.length();
        MutableText path = this.path;

        if (hostLength > 0)
        {
            result.appendText(host);

            if (path.buffer.length() > 0 && path.charAtIndex(0) != '/')
            {
                result.appendChar('/');
            }
        }

        if (path.buffer.length() > 0)
        {
            result.appendText(path);
            result.appendChar('/');
        }

        MutableText fragment = this.fragment;
        int fragmentLength = fragment.buffer.length();
        int firstParameter = 1;

        if (fragmentLength > 0)
        {
            // Makes sure the fragment follows a '/' when anything has been written before it.
            if (result.buffer.length() > 0 && result.charAtIndex(result.buffer.length() - 1) != '/')
            {
                result.appendChar('/');
            }

            result.appendText(fragment);
        }

        ValueHashTable parameters = this.query;
        int entryCount;

        // Entries are counted by walking each bucket chain through its state links. A table with
        // no buckets counts as empty, and no query string is written.
        if (parameters.buckets != null)
        {
            entryCount = 0;

            for (int bucket = 0; bucket < parameters.bucketCount; bucket++)
            {
                for (DrmItemState entry = parameters.buckets[bucket]; entry != null; entry = (DrmItemState) entry.state)
                {
                    entryCount++;
                }
            }
        }
        else
        {
            entryCount = 0;
        }

        if (entryCount > 0)
        {
            ObjectList keys = parameters.keySet();
            int size = keys.items.size();

            for (int index = 0; index < size; index++)
            {
                MutableText key = StringUtil.toMutableText(ComparableObject.asType(keys.getItem(index), OTStringLike.class));
                MutableText value = StringUtil.toMutableText(this.getQueryValue(key.buffer.toString()));

                // Parameters with empty values are left out.
                if (value.buffer.length() > 0)
                {
                    // The first parameter written gets '?' and later ones get '&'. Keys and values
                    // are appended as they are, so a=1 and b=2 give ?a=1&b=2 in key-set order.
                    if (firstParameter != 0)
                    {
                        result.appendChar('?');
                        firstParameter = 0;
                    }
                    else
                    {
                        result.appendChar('&');
                    }

                    result.appendText(key);
                    result.appendChar('=');
                    result.appendText(value);
                }
            }
        }

        return new OtString(result);
    }
}
