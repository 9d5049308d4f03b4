package iax.element;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class DateTime extends Element
{
    /** Tag per il logging. */
    private static final String tag10 = DateTime.class.getSimpleName();

    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    public final int second;

    /**
     * Costruttore dell'elemento
     */
    public DateTime()
    {
        super(IeType.DATETIME, 4);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        year = (cal.get(Calendar.YEAR) - 2000);
        month = (cal.get(Calendar.MONTH) + 1);
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);
    }

    /**
     * Costruttore dell'object.
     * 
     * @param year Anno.
     * @param month Mese.
     * @param day Giorno.
     * @param hour Ora.
     * @param minute Minuti.
     * @param second Secondi.
     */
    private DateTime(int year, int month, int day, int hour, int minute, int second)
    {
        super(IeType.DATETIME, 4);
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Parsa la data dall'array binario.
     * 
     * @param data Frame da routare.
     * @param offset Dove iniziare a leggere dall'array di byte.
     * @return Object con data espressa come da protocollo.
     */
    public static DateTime parse(byte[] data, int offset)
    {
        int date = ((((data[offset + 0]) << 8) & 65280) + (data[offset + 1] & 255));
        int time = ((((data[offset + 2]) << 8) & 65280) + (data[offset + 3] & 255));
        return new DateTime((date >>> 9) & 127, (date >>> 5) & 0x0F, date & 0x1F, (time >>> 11) & 0x1F,
            (time >>> 5) & 0x3F, ((time) & 0x1F) << 1);
    }

    /**
     * @see iax.element.Element#encode()
     */
    @Override
    public final byte[] encode()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int date = ((((year) << 9) & 65024) | (((month) << 5) & 480) | ((day) & 31));
        int time = ((((hour) << 11) & 63488) | (((this.minute) << 5) & 2016) | ((second >> 1) & 31));
        try
        {
            baos.write(type.code);
            baos.write(length);
            baos.write((byte) ((date >>> 8) & 255));
            baos.write((byte) (date & 255));
            baos.write((byte) ((time >>> 8) & 255));
            baos.write((byte) (time & 255));
        }
        catch (Throwable t)
        {
        }
        return baos.toByteArray();
    }
}
