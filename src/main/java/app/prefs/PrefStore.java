/*
 * Wraps one private SharedPreferences file with a lazily created editor. put and remove queue
 * changes, commit writes them and stamps the time under the key "t", and getString reads values
 * back. put and remove refuse the "t" key. The editor is kept after commit, so later changes reuse
 * it.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.core.Strings;

public class PrefStore {
  public String prefsName = "";
  public SharedPreferences prefs = null;
  public SharedPreferences.Editor editor = null;
  public Context context = null;
  public boolean readOnly = false;

  public PrefStore(Context c, String identifier, String prefsName, boolean needsId, boolean readOnly) {
    this.readOnly = readOnly;
    this.prefsName = prefsName;
    context = c;
    // With a null context, prefs stays null, and every read and write becomes a no-op.
    if (c != null) prefs = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }

  // The key "t" is reserved for the last-commit timestamp
  public void put(String id, String v) {
    if (!Strings.isEmpty(id) && !id.equals("t")) {
      ensureEditor();
      if (editor != null) editor.putString(id, v);
    }
  }

  public final void ensureEditor() {
    if (editor == null) if (prefs != null) editor = prefs.edit();
  }

  public void remove(String id) {
    if (!Strings.isEmpty(id) && !id.equals("t")) {
      ensureEditor();
      if (editor != null) editor.remove(id);
    }
  }

  public boolean commit() {
    boolean r = true;
    long t = System.currentTimeMillis();
    if (editor != null) {
      // readOnly skips only the timestamp; queued changes are still committed. With no editor,
      // nothing is written and true is returned.
      if (!readOnly && prefs != null) editor.putLong("t", t);
      r = editor.commit();
    }
    if (prefs != null && context != null) prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    return r;
  }

  public String getString(String id) {
    String s = "";
    if (prefs != null) s = prefs.getString(id, s);
    // Values that Strings.isEmpty rejects come back as "", the same as a missing key.
    if (!Strings.isEmpty(s)) return s;
    return "";
  }
}
