# Writes R.java for package `pkg` holding the symbols of a library's R.txt (second file)
# with the ids that the app's link gave them (first file). Symbols the link lacks are dropped.
FNR == NR { id[$1 " " $2 " " $3] = substr($0, index($0, $4)); next }
{
    key = $1 " " $2 " " $3
    if (!(key in id)) next
    if (!($2 in seen)) { seen[$2] = 1; types[++n] = $2 }
    line[$2] = line[$2] "    public static " ($1 == "int[]" ? "final int[] " : "final int ") $3 " = " id[key] ";\n"
}
END {
    print "package " pkg ";\n\npublic final class R {"
    for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", types[i], line[types[i]]
    print "}"
}
