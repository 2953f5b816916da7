# R.java -> res/values/public.xml: pins every hand-given id; ids also get an <item type="id"> definition;
# a style field AppTheme_NoActionBar is the style AppTheme.NoActionBar.
BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Generated from R.java by r2public.awk: do not edit. -->\n<resources>" }
/static final class/ { t = $5 }
/public static int/ {
    gsub(/;/, ""); n = $4
    if (t == "style") gsub(/_/, ".", n)
    if (t == "id") printf "    <item type=\"id\" name=\"%s\" />\n", n
    printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", t, n, $6
}
END { print "</resources>" }
