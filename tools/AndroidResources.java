// Single-file Java program (run as: java tools/AndroidResources.java ...), called by exec-maven-plugin
// in generate-sources. It does what the Android Gradle plugin would do for a unit-test build, with
// Debian's aapt (v1, API 29 framework):
//  1. unpacks every AAR of the build (list from dependency:build-classpath) to target/android/aars/<name>/
//     and extracts its classes.jar + libs/*.jar into target/classes (test-only AARs: target/test-classes),
//  2. copies each AAR's res/ to target/android/res/<name>/, rewriting what aapt1 rejects
//     (<id name=".."/> -> <item type="id" name=".."/>; format="" on android: attrs in declare-styleable;
//      duplicate attrs in one declare-styleable),
//  3. builds target/android/android-extra.apk: a stub "android" package (id 0x01, aapt -x) holding the
//     android:attr entries that API 30+ added (e.g. android:lStar, from android-all's android.R$attr at
//     their real ids), passed to aapt as a second -I so API 29's aapt accepts them,
//  4. runs aapt package: app res first, then every AAR res (--auto-add-overlay), --extra-packages with
//     the package of every AAR that has an R.txt, -F target/android/resources.ap_, -J generated sources,
//  5. deletes the generated R.java of every package that has a hand-written R.java in the source dirs
//     (the app package always, plus e.g. androidx.recyclerview) and leaves those packages out of --extra-packages,
//  6. pins ids: every field of the hand-written R classes (and any <public> in src/main/res) becomes a <public>
//     in a copy of src/main/res; aapt1 aborts unless attr is type 0x01 ("First type is not attr!"), so when the
//     pins put attr elsewhere (aapt2 numbering: attr 0x7f04) aapt gets attr and that type id swapped, and the
//     swap is undone afterwards in resources.arsc, every compiled XML of the apk, the generated R.java and R.txt;
//     then checks that the hand-written R classes agree with the final table (build fails with a list if not),
//  7. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
//
// Arguments: key=value pairs, see main().
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidResources {
  /**
   * Filled once by main from its key=value arguments before any helper reads it through req or p;
   * a key given twice keeps the last value, since put overwrites the earlier one.
   */
  static Map<String, String> a = new HashMap<>();

  /**
   * Resolves a required argument to an absolute, normalized path, so a relative value is taken
   * against the directory the JVM was started in.
   */
  static Path p(String key) { return Paths.get(req(key)).toAbsolutePath().normalize(); }

  /**
   * A missing key stops the build with an IllegalArgumentException naming it, while "key=" with
   * nothing after it is returned as an empty string and not rejected.
   */
  static String req(String key) {
    String v = a.get(key);
    if (v == null) throw new IllegalArgumentException("missing argument " + key + "=...");
    return v;
  }

  public static void main(String[] args) throws Exception {
    // Each argument is split at its first '=', so a value may itself contain '='. An argument with
    // no '=' gives indexOf -1, and substring(0, -1) then throws StringIndexOutOfBoundsException.
    for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    long t0 = System.currentTimeMillis();
    Path manifest = p("manifest");              // src/main/AndroidManifest.xml
    Path appRes = p("res");                     // src/main/res
    Path appAssets = p("assets");               // src/main/assets (may not exist)
    // srcDirs is a comma-separated list whose pieces are trimmed but not made absolute, so they
    // resolve against the working directory. Directories that do not exist are skipped later by
    // the R.java scans.
    List<Path> srcDirs = Arrays.stream(req("srcDirs").split(",")).map(s -> Paths.get(s.trim())).collect(Collectors.toList());
    Path work = p("work");                      // target/android
    Path classes = p("classes");                // target/classes
    Path testClasses = p("testClasses");        // target/test-classes
    Path gen = p("gen");                        // target/generated-sources/aapt
    Path testConfigDir = p("testConfig");       // target/generated-test-resources/android
    String aapt = a.getOrDefault("aapt", "aapt");
    Path framework = p("framework");            // /usr/share/android-framework-res/framework-res.apk
    List<String> mainCp = readCp(p("mainClasspath"));
    List<String> testCp = readCp(p("testClasspath"));
    String minSdk = a.get("minSdk"), targetSdk = a.get("targetSdk");   // optional: else <uses-sdk> of the manifest

    // canRun only proves that the aapt process could be started, because the exit code of "aapt v"
    // is ignored.
    if (!Files.isRegularFile(framework) || !canRun(aapt))
      die("aapt or " + framework + " missing: run scripts/setup-android-tools.sh (apt-get install aapt android-framework-res)");

    // The work, gen and test-config directories are wiped so that files of a previous run cannot
    // linger there. classes and testClasses are only created, never cleared, so jar contents
    // unpacked into them earlier stay.
    deleteTree(work); deleteTree(gen); deleteTree(testConfigDir);
    Files.createDirectories(work); Files.createDirectories(gen);
    Files.createDirectories(classes); Files.createDirectories(testClasses);

    // An empty string comes back when the manifest has no package attribute, because getAttribute
    // returns "" for a missing attribute.
    String appPkg = attr(parse(manifest).getDocumentElement(), "package");
    Set<String> handWritten = handWrittenRPackages(srcDirs);
    // The app package is always treated as hand-written, so its generated R.java is deleted in
    // step 5 and it is never put into --extra-packages.
    handWritten.add(appPkg);

    // --- 1. unpack AARs
    Set<String> mainAars = mainCp.stream().filter(s -> s.endsWith(".aar")).collect(Collectors.toCollection(LinkedHashSet::new));
    List<String> allAars = new ArrayList<>(mainAars);
    // AARs found only on the test classpath are appended after the main ones in classpath order.
    // They are unpacked for their classes only, because of the continue further down.
    for (String s : testCp) if (s.endsWith(".aar") && !mainAars.contains(s)) allAars.add(s);
    List<String> resArgs = new ArrayList<>();
    LinkedHashSet<String> extraPkgs = new LinkedHashSet<>();
    Path mergedAssets = work.resolve("assets");
    boolean haveAssets = false;
    if (Files.isDirectory(appAssets)) { copyTree(appAssets, mergedAssets); haveAssets = true; }
    for (String aarPath : allAars) {
      Path aar = Paths.get(aarPath);
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = work.resolve("aars").resolve(name);
      // Entries under jni/ and prefab/ are never unpacked, so native libraries of an AAR do not
      // reach the work directory.
      unzip(aar, dir, e -> !e.startsWith("jni/") && !e.startsWith("prefab/"));
      boolean isMain = mainAars.contains(aarPath);
      Path classesOut = isMain ? classes : testClasses;
      List<Path> jars = new ArrayList<>();
      if (Files.isRegularFile(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      // All jars of an AAR are unpacked into the same classes directory, so an entry replaces any
      // earlier one of the same name. Directory entries, module-info, multi-release copies, the
      // jar manifest and signature files are left out, so each jar adds only its classes and plain
      // resources.
      for (Path jar : jars)
        unzip(jar, classesOut, e -> !e.endsWith("/") && !e.equals("module-info.class") && !e.startsWith("META-INF/versions/")
            && !e.equals("META-INF/MANIFEST.MF") && !e.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)"));
      // A test-only AAR stops here, so its res, assets and R package are never given to aapt.
      if (!isMain) continue;
      Path res = dir.resolve("res");
      // An AAR whose res/ holds only empty directories gets no -S argument.
      if (Files.isDirectory(res) && hasFiles(res)) {
        Path fixed = work.resolve("res").resolve(name);
        fixResources(res, fixed);
        resArgs.add("-S"); resArgs.add(fixed.toString());
      }
      if (Files.isDirectory(dir.resolve("assets")) && hasFiles(dir.resolve("assets"))) {
        copyTree(dir.resolve("assets"), mergedAssets); haveAssets = true;
      }
      Path rtxt = dir.resolve("R.txt");
      String pkg = attr(parse(dir.resolve("AndroidManifest.xml")).getDocumentElement(), "package");
      // A library package reaches --extra-packages only when its R.txt is non-empty and no
      // hand-written R.java declares that package. The set removes duplicate packages shared by
      // several AARs.
      if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0 && !handWritten.contains(pkg)) extraPkgs.add(pkg);
    }

    // --- 3. stub for android attrs newer than the API 29 framework-res
    Path androidAll = testCp.stream().filter(s -> s.contains("android-all")).map(Paths::get).findFirst()
        .orElseThrow(() -> new IllegalStateException("org.robolectric:android-all (scope provided) is not a dependency"));
    List<String> includes = new ArrayList<>(List.of("-I", framework.toString()));
    // buildAndroidStub returns null when the framework already defines every attr of android-all,
    // and then aapt gets only the single -I.
    Path stub = buildAndroidStub(aapt, framework, androidAll, work.resolve("android-extra"));
    if (stub != null) { includes.add("-I"); includes.add(stub.toString()); }

    // --- 4a. app res: copy, pin the ids of the hand-written R classes (plus any <public> already there)
    Path appResOut = work.resolve("app-res");
    // A TreeMap keeps the pins sorted by "type/name", which fixes their order in
    // zz_pinned_ids.xml.
    Map<String, Integer> pins = new TreeMap<>();
    List<RField> handFields = new ArrayList<>();
    for (Path r : handWrittenRFiles(srcDirs)) handFields.addAll(parseRJava(r));
    int[] typeMap = identityTypeMap();
    // Without an app res directory no pins are written and the type map stays the identity. The
    // hand-written fields are still checked against R.txt by verifyHandWritten.
    if (Files.isDirectory(appRes)) typeMap = copyAppResWithPins(appRes, appResOut, handFields, pins);

    // --- 4. aapt package
    Path apk = work.resolve("resources.ap_");
    Path aaptApk = work.resolve("aapt-output.ap_");
    // --non-constant-id makes aapt write R fields that are not final, as for a reusable library.
    // -m creates the package directories under -J.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
        "--no-version-vectors", "-M", manifest.toString()));
    if (minSdk != null) { cmd.add("--min-sdk-version"); cmd.add(minSdk); }
    if (targetSdk != null) { cmd.add("--target-sdk-version"); cmd.add(targetSdk); }
    // aapt reads the pinned copy rather than src/main/res, so zz_pinned_ids.xml and the removal of
    // the original <public> elements take effect.
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appResOut.toString()); }
    // stand-in libraries' res (stubs/res) come after the app's, with their R packages
    Path stubRes = a.containsKey("stubRes") ? p("stubRes") : null;
    if (stubRes != null && Files.isDirectory(stubRes)) {
      cmd.add("-S"); cmd.add(stubRes.toString());
      // stubPackages is colon-separated, and empty pieces such as those from a trailing ':' are
      // skipped.
      for (String pkg : a.getOrDefault("stubPackages", "").split(":")) if (!pkg.isEmpty()) extraPkgs.add(pkg);
    }
    // The -S order is app res, then stub res, then AAR res in classpath order. aapt1 gives the
    // leftmost match precedence, so the app's resources win over same-named library ones.
    cmd.addAll(resArgs);
    cmd.addAll(includes);
    if (haveAssets) { cmd.add("-A"); cmd.add(mergedAssets.toString()); }
    if (!extraPkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPkgs)); }
    // --output-text-symbols writes work/R.txt, which the remap and the hand-written check read
    // next.
    cmd.addAll(List.of("-J", gen.toString(), "-F", aaptApk.toString(), "--output-text-symbols", work.toString()));
    // The command is saved with backslash line continuations so it can be pasted into a shell and
    // run again by hand.
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
    run(cmd);

    // --- 4b. aapt1 insists on attr being type 0x01 ("First type is not attr!"): if the pinned ids put attr
    // elsewhere (aapt2 apps: 0x7f04), aapt ran with the two type ids swapped; swap them back everywhere.
    if (isIdentity(typeMap)) Files.copy(aaptApk, apk, StandardCopyOption.REPLACE_EXISTING);
    else {
      remapApk(aaptApk, apk, typeMap);
      try (Stream<Path> walk = Files.walk(gen)) {
        // Every generated R.java gets the same swap, library packages included, so its constants
        // match the remapped resources.arsc.
        for (Path f : walk.filter(x -> x.toString().endsWith(".java")).collect(Collectors.toList())) remapTextIds(f, typeMap);
      }
      remapTextIds(work.resolve("R.txt"), typeMap);
    }
    // The check runs after the swap, so it compares against final ids. It reads R.txt only, so
    // deleting the generated R.java next does not affect it.
    verifyHandWritten(handFields, work.resolve("R.txt"));

    // --- 5. drop generated R.java where a hand-written one exists
    for (String pkg : handWritten) Files.deleteIfExists(gen.resolve(pkg.replace('.', '/')).resolve("R.java"));

    // --- 6. Robolectric build-system properties
    Path props = testConfigDir.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    Properties pr = new Properties();
    pr.setProperty("android_merged_manifest", manifest.toString());
    // Robolectric is pointed at the remapped copy, never at aapt-output.ap_.
    pr.setProperty("android_resource_apk", apk.toString());
    pr.setProperty("android_custom_package", appPkg);
    try (Writer w = Files.newBufferedWriter(props)) { pr.store(w, "generated by tools/AndroidResources.java"); }
    // resArgs holds "-S" and path pairs, so half its size is the number of AAR res directories;
    // the app and stub res are not counted.
    System.out.printf("[android] %d AARs, %d res dirs, %d library R classes, %d pinned ids%s, apk %s (%d ms)%n",
        allAars.size(), resArgs.size() / 2, extraPkgs.size(), pins.size(),
        isIdentity(typeMap) ? "" : String.format(" (attr type 0x%02x: aapt ran with it swapped with 0x01)", typeMap[1]),
        apk, System.currentTimeMillis() - t0);
  }

  // ---------------------------------------------------------------- aapt1 compatibility rewrites
  static void fixResources(Path src, Path dst) throws Exception {
    // Only .xml files inside values* directories (values, values-v21 and so on) go through
    // fixValuesXml, and every other file is copied byte for byte.
    try (Stream<Path> walk = Files.walk(src)) {
      for (Path f : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path out = dst.resolve(src.relativize(f).toString());
        Files.createDirectories(out.getParent());
        String dirName = f.getParent().getFileName().toString();
        if (dirName.startsWith("values") && f.toString().endsWith(".xml")) fixValuesXml(f, out);
        else Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void fixValuesXml(Path in, Path out) throws Exception {
    Document doc = parse(in);
    Element root = doc.getDocumentElement();
    boolean changed = false;
    // Only direct children of <resources> are rewritten. For example <id name="x"/> becomes <item
    // type="id" name="x"/> in the same place, so declaration order is kept.
    for (Element id : children(root, "id")) {            // aapt2-only short form
      Element item = doc.createElement("item");
      item.setAttribute("type", "id");
      item.setAttribute("name", id.getAttribute("name"));
      root.replaceChild(item, id);
      changed = true;
    }
    // These elements are removed whole, so nothing inside them reaches aapt.
    for (String tag : List.of("macro", "overlayable", "staging-public-group", "staging-public-group-final")) {
      for (Element e : children(root, tag)) { root.removeChild(e); changed = true; }
    }
    for (Element ds : children(root, "declare-styleable")) {
      Set<String> seen = new HashSet<>();
      for (Element at : children(ds, "attr")) {
        String n = at.getAttribute("name");
        // The first attr of a name in a styleable is kept and later ones are removed. Names are
        // compared exactly, so "android:foo" and "foo" both stay.
        if (!seen.add(n)) { ds.removeChild(at); changed = true; continue; }   // duplicate in one styleable
        // An android: attr loses its format and any enum or flag children. The bare <attr
        // name="android:..."/> that remains only refers to the framework's definition.
        if (n.startsWith("android:") && (at.hasAttribute("format") || at.hasChildNodes())) {
          at.removeAttribute("format");                   // android attrs cannot be redefined
          while (at.getFirstChild() != null) at.removeChild(at.getFirstChild());
          changed = true;
        }
      }
    }
    // Unchanged files keep their exact bytes. Only rewritten ones are serialized again, as UTF-8.
    if (!changed) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); return; }
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    try (OutputStream os = Files.newOutputStream(out)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
  }

  // ---------------------------------------------------------------- android:attr stub (API 30+ attrs)
  static Path buildAndroidStub(String aapt, Path framework, Path androidAll, Path dir) throws Exception {
    // names of android attrs that the API 29 framework-res defines
    Set<String> known = new HashSet<>();
    // The pattern matches the dump lines of framework attrs (package 0x01, type 0x01) and captures
    // each name up to the colon.
    Pattern spec = Pattern.compile("spec resource 0x0101[0-9a-f]{4} android:attr/(\\S+):");
    for (String line : runOut(List.of(aapt, "dump", "resources", framework.toString())).split("\n")) {
      Matcher m = spec.matcher(line);
      if (m.find()) known.add(m.group(1));
    }
    // runOut ignores aapt's exit code and stderr, so an empty set is the only sign that the dump
    // failed or printed a different format.
    if (known.isEmpty()) throw new IllegalStateException("could not read attrs of " + framework);
    TreeMap<Integer, String> missing = new TreeMap<>();
    // Using the platform loader as parent means android.R$attr can only come from the android-all
    // jar and not from the build's own classpath.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
      Class<?> attrClass = Class.forName("android.R$attr", false, cl);
      for (java.lang.reflect.Field f : attrClass.getFields())
        if (f.getType() == int.class && !known.contains(f.getName())) {
          int id = f.getInt(null);
          // Only ids in package 0x01, type 0x01 are kept. The TreeMap orders them by id, so
          // attrs.xml lists them in ascending order.
          if ((id & 0xffff0000) == 0x01010000) missing.put(id, f.getName()); // skip staged ids like 0x01b7xxxx
        }
    }
    if (missing.isEmpty()) return null;
    Path values = dir.resolve("res/values");
    Files.createDirectories(values);
    StringBuilder sb = new StringBuilder("<resources>\n");
    for (Map.Entry<Integer, String> e : missing.entrySet()) {
      // Each missing attr gets a format covering every value kind, so an AAR may give it any
      // value. It also gets a <public> at its android-all id, so references to it compile to the
      // number Robolectric resolves at run time.
      sb.append("  <attr name=\"").append(e.getValue())
          .append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n")
          .append("  <public type=\"attr\" name=\"").append(e.getValue())
          .append("\" id=\"0x").append(Integer.toHexString(e.getKey())).append("\"/>\n");
    }
    sb.append("</resources>\n");
    Files.writeString(values.resolve("attrs.xml"), sb);
    Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
    Path apk = dir.resolve("android-extra.apk");
    // There is no -I here, so the stub is built without the framework and holds only the new
    // attrs.
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    return apk;
  }


  // ---------------------------------------------------------------- hand-written R classes and id pins
  record RField(String file, String type, String name, int value, boolean array) {}

  static List<Path> handWrittenRFiles(List<Path> srcDirs) throws IOException {
    List<Path> out = new ArrayList<>();
    for (Path d : srcDirs) {
      if (!Files.isDirectory(d)) continue;
      try (Stream<Path> walk = Files.walk(d)) {
        // Sorting makes the parse order stable. That fixes the order of error lists and which
        // field comes first when copyAppResWithPins merges the pins.
        walk.filter(x -> x.getFileName().toString().equals("R.java")).sorted().forEach(out::add);
      }
    }
    return out;
  }

  /** Fields of an R.java: "static [final] int name = 0x..;" inside "class <type>"; styleable int[] elements as array=true. */
  static List<RField> parseRJava(Path f) throws IOException {
    List<RField> out = new ArrayList<>();
    // Comments are removed first so that commented-out fields are not picked up. String literals
    // are not treated specially.
    String text = Files.readString(f).replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\n]*", " ");
    // One scan in text order sees class headers and int declarations, and each field belongs to
    // the last class seen other than R. For example "class attr { public static final int foo =
    // 0x7f040001;" gives RField(type attr, name foo, 0x7f040001). Braces are not tracked, so a
    // field after a nested class closes still counts toward that class.
    Matcher m = Pattern.compile("class\\s+(\\w+)|static\\s+(?:final\\s+)?int\\s*(\\[\\s*\\])?\\s+([^;]+);").matcher(text);
    String type = null;
    while (m.find()) {
      // The outer class R never sets the type, so fields that appear before any inner class are
      // skipped.
      if (m.group(1) != null) { if (!m.group(1).equals("R")) type = m.group(1); continue; }
      if (type == null) continue;
      if (m.group(2) != null) {                        // int[] name = { ... }
        String body = m.group(3);
        String name = body.contains("=") ? body.substring(0, body.indexOf('=')).trim() : body.trim();
        // For an array declared without an initializer, a later "name = new int[] { ... }" is
        // searched for. If none is found the body becomes "=", which yields no elements.
        if (!body.contains("=")) {                     // int[] name; ... static { name = new int[] { ... }; }
          Matcher s = Pattern.compile("\\b" + Pattern.quote(name) + "\\s*=\\s*new\\s+int\\s*\\[\\s*\\]\\s*\\{([^}]*)\\}").matcher(text);
          body = s.find() ? "= " + s.group(1) : "=";
        }
        // Every hex or decimal number after '=' becomes one element, so "= { 0x7f040001,
        // 0x7f040002 }" gives two RFields with array=true.
        Matcher h = Pattern.compile("0x[0-9a-fA-F]+|\\d+").matcher(body.substring(body.indexOf('=')));
        while (h.find()) out.add(new RField(f.toString(), type, name, h.group().startsWith("0x")
            ? Integer.parseUnsignedInt(h.group().substring(2), 16) : Integer.parseUnsignedInt(h.group()), true));
        continue;
      }
      // "int a = 0x1, b = 0x2;" splits into two fields. A piece without exactly one '=' is
      // skipped.
      for (String decl : m.group(3).split(",")) {
        String[] kv = decl.split("=");
        if (kv.length != 2) continue;
        String v = kv[1].trim();
        // Hex goes through parseUnsignedInt, so values with the top bit set still fit an int. A
        // value that is a constant name rather than a number throws NumberFormatException and
        // stops the build.
        int value = v.startsWith("0x") || v.startsWith("0X") ? Integer.parseUnsignedInt(v.substring(2), 16) : Integer.parseInt(v);
        out.add(new RField(f.toString(), type, kv[0].trim(), value, false));
      }
    }
    return out;
  }

  /**
   * Copies the app's res to dst. All <public> of its values files plus one <public> per field of the hand-written
   * R classes (not styleable) go to values/zz_pinned_ids.xml, with attr's type id swapped with 0x01 if needed
   * (aapt1 requires attr first). Returns the type map (aapt's type id -> wanted type id).
   */
  static int[] copyAppResWithPins(Path src, Path dst, List<RField> hand, Map<String, Integer> pins) throws Exception {
    Set<String> declaredIds = new HashSet<>();
    try (Stream<Path> walk = Files.walk(src)) {
      for (Path f : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path out = dst.resolve(src.relativize(f).toString());
        Files.createDirectories(out.getParent());
        boolean values = f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml");
        if (!values) { Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING); continue; }
        Document doc = parse(f);
        Element root = doc.getDocumentElement();
        boolean changed = false;
        // Existing <public> entries are moved into pins and removed from the copy, so every pinned
        // id is declared once, in zz_pinned_ids.xml. The id attribute is assumed to start with a
        // two-character prefix such as "0x".
        for (Element e : children(root, "public")) {
          String key = e.getAttribute("type") + "/" + e.getAttribute("name");
          pins.put(key, Integer.parseUnsignedInt(e.getAttribute("id").substring(2), 16));
          root.removeChild(e); changed = true;
        }
        // Ids that the values files already declare are remembered so that no second <item
        // type="id"> is written for them below.
        for (Element e : children(root, "item")) if (e.getAttribute("type").equals("id")) declaredIds.add(e.getAttribute("name"));
        for (Element e : children(root, "id")) declaredIds.add(e.getAttribute("name"));
        if (!changed) { Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING); continue; }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        try (OutputStream os = Files.newOutputStream(out)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
      }
    }
    // Values from public.xml enter the map first, so an R field that disagrees with one stops the
    // build. A field that only repeats a pin is accepted, and a new field adds a pin.
    for (RField f : hand) {
      if (f.array() || f.type().equals("styleable")) continue;
      String key = f.type() + "/" + f.name();
      Integer old = pins.putIfAbsent(key, f.value());
      if (old != null && old != f.value())
        die(String.format("%s: %s is 0x%08x but public.xml pins 0x%08x", f.file(), key, f.value(), old));
    }
    int[] map = identityTypeMap();
    // With no pins the copy gets no zz_pinned_ids.xml, and aapt numbers the types itself.
    if (pins.isEmpty()) return map;
    // wanted type id of attr
    Set<Integer> attrTypes = new TreeSet<>();
    Map<Integer, String> typeOwner = new HashMap<>();
    for (Map.Entry<String, Integer> e : pins.entrySet()) {
      String type = e.getKey().substring(0, e.getKey().indexOf('/'));
      // The type id is bits 16 to 23, so 0x7f040003 gives 0x04.
      int tid = (e.getValue() >>> 16) & 0xff;
      String prev = typeOwner.putIfAbsent(tid, type);
      // Two resource types pinned to the same type id cannot both be honoured, so the build stops
      // here.
      if (prev != null && !prev.equals(type)) die("pinned ids give type id 0x" + Integer.toHexString(tid) + " to both " + prev + " and " + type);
      if (type.equals("attr")) attrTypes.add(tid);
    }
    if (attrTypes.size() > 1) die("pinned attr ids use several type ids: " + attrTypes);
    int attrType = attrTypes.isEmpty() ? 1 : attrTypes.iterator().next();
    // For example, attr pinned at 0x7f04xxxx sets map[1]=4 and map[4]=1. The pins are then written
    // with attr at 0x7f01xxxx and type 0x04 taking what was pinned at 0x01, and applying the same
    // map to aapt's output undoes the swap.
    if (attrType != 1) { map[1] = attrType; map[attrType] = 1; }   // swap (an involution: same map both ways)
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (Map.Entry<String, Integer> e : pins.entrySet()) {
      String[] tn = e.getKey().split("/", 2);
      // declaredIds.add returns false for an id already declared, so each id gets at most one
      // <item>.
      if (tn[0].equals("id") && declaredIds.add(tn[1]))   // aapt1 checks <public> before it collects @+id/ of layouts
        sb.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
    }
    for (Map.Entry<String, Integer> e : pins.entrySet()) {
      String[] tn = e.getKey().split("/", 2);
      // The pins are written after the swap. remapId leaves ids outside package 0x7f as they are.
      sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], tn[1], remapId(e.getValue(), map)));
    }
    sb.append("</resources>\n");
    Files.createDirectories(dst.resolve("values"));
    Files.writeString(dst.resolve("values/zz_pinned_ids.xml"), sb);
    return map;
  }

  static void verifyHandWritten(List<RField> hand, Path rtxt) throws IOException {
    Map<String, Integer> table = new HashMap<>();
    Set<Integer> attrIds = new HashSet<>();
    // Lines look like "int attr foo 0x7f010000". The styleable int[] lines have more than four
    // fields and are dropped by the length check.
    for (String line : Files.readAllLines(rtxt)) {
      String[] f = line.split(" ");
      if (f.length == 4 && f[0].equals("int") && !f[1].equals("styleable")) {
        int v = Integer.parseUnsignedInt(f[3].substring(2), 16);
        table.put(f[1] + "/" + f[2], v);
        if (f[1].equals("attr")) attrIds.add(v);
      }
    }
    List<String> bad = new ArrayList<>();
    for (RField f : hand) {
      if (f.array()) {
        // Styleable elements are not matched by name. An element in package 0x7f only has to be
        // some attr id of the final table, and framework ids pass unchecked.
        if ((f.value() >>> 24) == 0x7f && !attrIds.contains(f.value()))
          bad.add(String.format("%s: styleable %s has 0x%08x, which is no attr of the resource table", f.file(), f.name(), f.value()));
        continue;
      }
      if (f.type().equals("styleable")) continue;
      Integer v = table.get(f.type() + "/" + f.name());
      if (v == null) bad.add(f.file() + ": " + f.type() + "/" + f.name() + " is not in the resource table");
      else if (v != f.value()) bad.add(String.format("%s: %s/%s is 0x%08x, the table has 0x%08x", f.file(), f.type(), f.name(), f.value(), v));
    }
    // All disagreements are collected first, so one failed run lists every one of them.
    if (!bad.isEmpty()) die("hand-written R classes disagree with the resource table:\n  " + String.join("\n  ", bad));
  }

  // ---------------------------------------------------------------- binary resource type-id remapping
  static int[] identityTypeMap() { int[] m = new int[256]; for (int i = 0; i < 256; i++) m[i] = i; return m; }

  static boolean isIdentity(int[] m) { for (int i = 0; i < 256; i++) if (m[i] != i) return false; return true; }

  static int remapId(int id, int[] map) {
    // Ids outside package 0x7f, such as framework 0x01 ids, are returned unchanged. With map[1]=4,
    // 0x7f010005 becomes 0x7f040005.
    if ((id >>> 24) != 0x7f) return id;
    int t = (id >>> 16) & 0xff;
    return (id & 0xff00ffff) | (map[t] << 16);
  }

  static void remapTextIds(Path f, int[] map) throws IOException {
    if (!Files.exists(f)) return;
    // Every 0x7f id literal in the text is rewritten, in R.java and R.txt alike. The type byte is
    // written in lowercase, and the entry part keeps its original case.
    Matcher m = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})").matcher(Files.readString(f));
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, String.format("0x7f%02x%s", map[Integer.parseInt(m.group(1), 16)], m.group(2)));
    m.appendTail(sb);
    Files.writeString(f, sb);
  }

  static void remapApk(Path in, Path out, int[] map) throws IOException {
    try (ZipFile z = new ZipFile(in.toFile()); ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
      for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
        ZipEntry e = en.nextElement();
        byte[] data;
        try (InputStream is = z.getInputStream(e)) { data = is.readAllBytes(); }
        if (e.getName().equals("resources.arsc")) data = remapArsc(data, map);
        else if (e.getName().endsWith(".xml") && data.length >= 8 && u16(data, 0) == 0x0003) remapXml(data, map);
        ZipEntry ne = new ZipEntry(e.getName());
        ne.setMethod(e.getMethod());
        // STORED entries need their size and CRC set before putNextEntry because ZipOutputStream
        // does not compute them; for deflated entries it does.
        if (e.getMethod() == ZipEntry.STORED) {
          CRC32 crc = new CRC32(); crc.update(data);
          ne.setSize(data.length); ne.setCompressedSize(data.length); ne.setCrc(crc.getValue());
        }
        zos.putNextEntry(ne); zos.write(data); zos.closeEntry();
      }
    }
  }

  /**
   * All fields of these binary formats are little-endian.
   */
  static int u16(byte[] b, int o) { return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8; }
  static int i32(byte[] b, int o) { return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24; }
  static void put32(byte[] b, int o, int v) { b[o] = (byte) v; b[o + 1] = (byte) (v >> 8); b[o + 2] = (byte) (v >> 16); b[o + 3] = (byte) (v >> 24); }

  /**
   * The value types are reference (0x01), attribute (0x02), dynamic reference (0x07) and dynamic
   * attribute (0x08), which are the only ones whose data is a resource id.
   */
  static boolean isRefType(int dataType) { return dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08; }

  /** Res_value at o: size(2) res0(1) dataType(1) data(4). */
  static void remapValue(byte[] b, int o, int[] map) {
    // Colors, dimensions, strings and other non-reference data are left alone.
    if (isRefType(b[o + 3] & 0xff)) put32(b, o + 4, remapId(i32(b, o + 4), map));
  }

  static void remapRef(byte[] b, int o, int[] map) { put32(b, o, remapId(i32(b, o), map)); }

  /** resources.arsc: remap all 0x7f ids, the type ids of typeSpec/type chunks, reorder type names and chunks. */
  static byte[] remapArsc(byte[] b, int[] map) throws IOException {
    // 0x0002 is the resource table chunk type. Chunks are then walked by their own sizes, and only
    // package chunks (0x0200) are rebuilt.
    if (u16(b, 0) != 0x0002) throw new IOException("not a resource table");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int headerSize = u16(b, 2), size = i32(b, 4);
    out.write(b, 0, headerSize);
    for (int o = headerSize; o < size; ) {
      int type = u16(b, o), csize = i32(b, o + 4);
      if (type == 0x0200) out.write(remapPackage(Arrays.copyOfRange(b, o, o + csize), map));
      else out.write(b, o, csize);
      o += csize;
    }
    byte[] r = out.toByteArray();
    // The size field of the table header is rewritten from the rebuilt bytes.
    put32(r, 4, r.length);
    return r;
  }

  static byte[] remapPackage(byte[] p, int[] map) throws IOException {
    int headerSize = u16(p, 2), size = i32(p, 4);
    int pkgId = i32(p, 8);
    // Only the app package 0x7f is rebuilt, and any other package chunk is returned untouched.
    if (pkgId != 0x7f) return p;
    // typeStrings sits at offset 268, after the 8-byte chunk header, the 4-byte id and a 256-byte
    // name of 128 UTF-16 units.
    int typeStrings = i32(p, 268);
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    TreeMap<Integer, ByteArrayOutputStream> typeChunks = new TreeMap<>();   // new type id -> typeSpec + types
    ByteArrayOutputStream tail = new ByteArrayOutputStream();
    head.write(p, 0, headerSize);
    for (int o = headerSize; o < size; ) {
      int type = u16(p, o), hs = u16(p, o + 2), csize = i32(p, o + 4);
      byte[] c = Arrays.copyOfRange(p, o, o + csize);
      if (type == 0x0001) {
        // Only the type-name pool is permuted. The key-name pool is also chunk type 0x0001 but
        // sits at another offset, so it is copied unchanged.
        if (o == typeStrings) permuteStringPool(c, map);
        head.write(c);
      } else if (type == 0x0202 || type == 0x0201) {
        // The type id is byte 8 in both typeSpec (0x0202) and type (0x0201) chunks.
        int newId = map[c[8] & 0xff];
        c[8] = (byte) newId;
        if (type == 0x0201) remapTypeChunk(c, map);
        // Chunks are grouped by new id, and the TreeMap writes them in ascending id order. With
        // map[1]=4, the chunks aapt wrote for type 4 become type 1 and come first.
        typeChunks.computeIfAbsent(newId, k -> new ByteArrayOutputStream()).write(c);
      } else tail.write(c);
      o += csize;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(head.toByteArray());
    for (ByteArrayOutputStream t : typeChunks.values()) out.write(t.toByteArray());
    out.write(tail.toByteArray());
    byte[] r = out.toByteArray();
    put32(r, 4, r.length);
    return r;
  }

  /** Type name i lives at index i-1 of the type string pool: permute its offset table. */
  static void permuteStringPool(byte[] c, int[] map) {
    // The offset table starts right after the pool header, and slot i holds the offset of string
    // i.
    int hs = u16(c, 2), count = i32(c, 8);
    int[] offs = new int[count];
    for (int i = 0; i < count; i++) offs[i] = i32(c, hs + 4 * i);
    // Only offsets move, never the string data. With map[1]=4 and map[4]=1, string 0's offset goes
    // to slot 3 and string 3's offset goes to slot 0.
    for (int oldId = 1; oldId <= count; oldId++) {
      int newId = map[oldId];
      // A target id beyond the pool means a type was pinned that aapt never produced.
      if (newId < 1 || newId > count) throw new IllegalStateException("type id 0x" + Integer.toHexString(newId) + " beyond the " + count + " types");
      put32(c, hs + 4 * (newId - 1), offs[oldId - 1]);
    }
  }

  static void remapTypeChunk(byte[] c, int[] map) {
    // The type chunk has flags at byte 9, entryCount at 12 and entriesStart at 16, and its offset
    // table begins where the header ends.
    int hs = u16(c, 2), flags = c[9] & 0xff, entryCount = i32(c, 12), entriesStart = i32(c, 16);
    if (flags != 0) throw new IllegalStateException("sparse/offset16 type chunks are not expected from aapt1");
    for (int i = 0; i < entryCount; i++) {
      int off = i32(c, hs + 4 * i);
      // Offset -1 means this configuration has no entry for that index.
      if (off == -1) continue;
      int e = entriesStart + off;
      int esize = u16(c, e), eflags = u16(c, e + 2);
      // Flag 0x0001 marks a complex entry: parent at +8, map count at +12, then maps of 12 bytes
      // each (a 4-byte name id and an 8-byte value), starting after the entry's own esize bytes.
      if ((eflags & 0x0001) != 0) {              // ResTable_map_entry: parent, count, then maps
        remapRef(c, e + 8, map);
        int count = i32(c, e + 12);
        for (int k = 0, m = e + esize; k < count; k++, m += 12) {
          remapRef(c, m, map);                    // map name: attr id (or 0x01000000+ specials)
          remapValue(c, m + 4, map);
        }
      } else remapValue(c, e + esize, map);
    }
  }

  /** Compiled XML: the resource map (attr ids) and typed values of attributes / CDATA. */
  static void remapXml(byte[] b, int[] map) {
    int size = i32(b, 4);
    // The walk starts after the XML file header and steps through chunks by their sizes.
    for (int o = u16(b, 2); o < size; ) {
      int type = u16(b, o), hs = u16(b, o + 2), csize = i32(b, o + 4);
      // 0x0180 is the resource map, a list of 4-byte attr ids, one per attribute name. Framework
      // ids in it stay unchanged.
      if (type == 0x0180) {
        for (int k = o + hs; k < o + csize; k += 4) remapRef(b, k, map);
      } else if (type == 0x0102) {
        int ext = o + hs;
        int attrStart = u16(b, ext + 8), attrSize = u16(b, ext + 10), attrCount = u16(b, ext + 12);
        for (int k = 0; k < attrCount; k++) remapValue(b, ext + attrStart + k * attrSize + 12, map);
      } else if (type == 0x0104) {
        remapValue(b, o + hs + 4, map);
      }
      o += csize;
    }
  }

  // ---------------------------------------------------------------- helpers
  static Set<String> handWrittenRPackages(List<Path> srcDirs) throws IOException {
    Set<String> pkgs = new TreeSet<>();
    // MULTILINE makes ^ match at every line start, and the first package line wins. An R.java with
    // no package line adds nothing.
    Pattern pk = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
    for (Path d : srcDirs) {
      if (!Files.isDirectory(d)) continue;
      try (Stream<Path> walk = Files.walk(d)) {
        for (Path f : walk.filter(x -> x.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
          Matcher m = pk.matcher(Files.readString(f));
          if (m.find()) pkgs.add(m.group(1));
        }
      }
    }
    return pkgs;
  }

  static List<String> readCp(Path f) throws IOException {
    String s = Files.readString(f).trim();
    if (s.isEmpty()) return List.of();
    // The list is split on the platform path separator, and an empty file gives an empty list
    // rather than one empty entry.
    return Arrays.asList(s.split(File.pathSeparator));
  }

  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> filter) throws IOException {
    try (ZipFile z = new ZipFile(zip.toFile())) {
      for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
        ZipEntry e = en.nextElement();
        String n = e.getName();
        if (!filter.test(n)) continue;
        Path out = dest.resolve(n).normalize();
        // An entry whose normalized path leaves dest, such as "../x", is skipped.
        if (!out.startsWith(dest)) continue;
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
      }
    }
  }

  static void copyTree(Path src, Path dst) throws IOException {
    try (Stream<Path> walk = Files.walk(src)) {
      for (Path f : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
        // Later copies overwrite earlier ones. Since the app's assets are copied first, an AAR
        // asset at the same path replaces the app's.
        Path out = dst.resolve(src.relativize(f).toString());
        Files.createDirectories(out.getParent());
        Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static boolean hasFiles(Path d) throws IOException {
    try (Stream<Path> walk = Files.walk(d)) { return walk.anyMatch(Files::isRegularFile); }
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> walk = Files.walk(d)) {
      // Reverse order deletes children before the directories that hold them.
      for (Path f : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness is off, so prefixed names such as "android:foo" are read literally.
    dbf.setNamespaceAware(false);
    return dbf.newDocumentBuilder().parse(f.toFile());
  }

  static String attr(Element e, String n) { return e.getAttribute(n); }

  static List<Element> children(Element parent, String tag) {
    List<Element> out = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element) n).getTagName().equals(tag)) out.add((Element) n);
    return out;
  }

  static boolean canRun(String exe) {
    // Any exit status counts as runnable, and only a failure to start the process returns false.
    try { new ProcessBuilder(exe, "v").redirectErrorStream(true).start().waitFor(); return true; }
    catch (Exception e) { return false; }
  }

  static void run(List<String> cmd) throws Exception {
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // The output is read to the end before waitFor, so a full pipe cannot stall the child process.
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    // aapt warns "ResourceType W ... entry count inconsistent" for the stub: noise
    String shown = Arrays.stream(out.split("\n")).filter(l -> !l.contains("ResourceType W")).collect(Collectors.joining("\n")).trim();
    if (!shown.isEmpty()) System.out.println(shown);
    if (rc != 0) die(cmd.get(0) + " " + cmd.get(1) + " failed (exit " + rc + ")");
  }

  static String runOut(List<String> cmd) throws Exception {
    // stderr and the exit code are discarded, so the caller has to judge the output itself;
    // buildAndroidStub does this by checking for an empty attr set.
    Process pr = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    pr.waitFor();
    return out;
  }

  /**
   * System.exit(1) fails the Maven exec run. Pending finally blocks and try-with-resources in
   * callers do not run.
   */
  static void die(String msg) { System.err.println("[android] ERROR: " + msg); System.exit(1); }
}
