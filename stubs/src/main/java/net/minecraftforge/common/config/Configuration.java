// Stand-in for the Minecraft 1.8.9 client with Forge: a mod's settings file, stored as properties keyed "category.key".
package net.minecraftforge.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Settings are kept in the Java properties format, and every comment argument is ignored, unlike
 * Forge, which uses its own syntax with braced categories and writes each comment above its
 * setting.
 */
public class Configuration
{
    private final File file;
    private final Properties values = new Properties();

    public Configuration(File file)
    {
        this.file = file;
    }

    public void load()
    {
        if (!file.exists())
        {
            return;
        }
        try (InputStream in = new FileInputStream(file))
        {
            values.load(in);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void save()
    {
        File folder = file.getAbsoluteFile().getParentFile();
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            values.store(out, null);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public Property get(String category, String key, String defaultValue)
    {
        String name = category + "." + key;
        if (values.getProperty(name) == null)
        {
            values.setProperty(name, defaultValue);
        }
        return new Property(values, name);
    }

    public Property get(String category, String key, boolean defaultValue)
    {
        return get(category, key, String.valueOf(defaultValue));
    }

    public Property get(String category, String key, int defaultValue)
    {
        return get(category, key, String.valueOf(defaultValue));
    }

    public String getString(String name, String category, String defaultValue, String comment)
    {
        return values.getProperty(get(category, name, defaultValue).key);
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment)
    {
        Property property = get(category, name, defaultValue);
        String stored = values.getProperty(property.key);
        if (!stored.equals("true") && !stored.equals("false"))
        {
            property.set(defaultValue);
            return defaultValue;
        }
        return Boolean.parseBoolean(stored);
    }

    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment)
    {
        Property property = get(category, name, defaultValue);
        int value;
        try
        {
            value = Integer.parseInt(values.getProperty(property.key).trim());
        }
        catch (NumberFormatException e)
        {
            property.set(defaultValue);
            value = defaultValue;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }
}
