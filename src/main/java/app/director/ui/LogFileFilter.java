/*
 * Accepts files by name only: mode 0 keeps act_*.csv activity logs, and every other mode keeps
 * names starting with crash_.
 */
package app.director.ui;

import java.io.File;
import java.io.FileFilter;

// mode 0: act_*.csv 활동 로그, 그 외: crash_* 로그
public final class LogFileFilter implements FileFilter { public final int mode;
  public LogFileFilter(int mode) { this.mode = mode; }
  @Override public final boolean accept(File f) {
      switch (mode) {
          case 0: { String name = f.getName(); return name.startsWith("act_") && name.endsWith(".csv"); }
          default: { String name = f.getName(); return name.startsWith("crash_"); }
      }
  }
}
