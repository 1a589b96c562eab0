// Stand-in for Minecraft: net.minecraft.CrashReport (a titled error report with sections).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class CrashReport {
    private final String title; private final Throwable exception; private final List<CrashReportCategory> details = new ArrayList<>();
    public CrashReport(String title, Throwable exception) { this.title = title; this.exception = exception; }
    public static CrashReport m_127521_(Throwable t, String title) { return t instanceof ReportedException r ? r.m_134761_() : new CrashReport(title, t); }
    public CrashReportCategory m_127514_(String name) { CrashReportCategory c = new CrashReportCategory(name); details.add(c); return c; }
    public String m_127511_() { return title; }
    public Throwable m_127524_() { return exception; }
    public String m_127526_() {
        // The text holds only the exception's toString, not its stack trace, nor the time and
        // system details Minecraft's report adds.
        StringBuilder b = new StringBuilder("---- Minecraft Crash Report ----\nDescription: ").append(title).append("\n\n").append(exception).append('\n');
        for (CrashReportCategory c : details) c.m_128168_(b);
        return b.toString();
    }
}
