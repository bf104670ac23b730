/*
 * Stores the given array reference as is; no method here reads it back.
 */
package message;

public class StringArrayHolder
{

    private String m_value[];

    public StringArrayHolder(String value[])
    {
        m_value = value;
    }
}
