// Stand-in for the Minecraft 1.8.9 client with Forge: one setting of a Configuration; set() changes what its next save writes.
package net.minecraftforge.common.config;

import java.util.Properties;

public class Property
{
    private final Properties values;
    final String key;

    Property(Properties values, String key)
    {
        this.values = values;
        this.key = key;
    }

    public void set(String value)
    {
        values.setProperty(key, value);
    }

    public void set(boolean value)
    {
        set(String.valueOf(value));
    }

    public void set(int value)
    {
        set(String.valueOf(value));
    }
}
