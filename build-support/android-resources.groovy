/*
 * Android resources and AAR class path for a plain Maven build.
 * Run by gmavenplus-plugin in the initialize phase (see pom.xml); bound variables: project, session, log.
 *
 *  1. Every AAR that Maven resolved (type aar, transitive included) is unpacked once to
 *     target/aar/<groupId>/<artifactId>-<version>/ (classes.jar, libs/*.jar, res/, AndroidManifest.xml, R.txt).
 *     compile/provided/system-scope AARs go on the compile class path; runtime-scope ones are linked
 *     (res + R) and go on the test class path; test-scope ones (androidx.test:monitor, ...) only go on
 *     the test class path.
 *  2. Library res/values*.xml are rewritten where aapt2-only syntax trips aapt 1 (<id name=".."/>,
 *     format= on redeclared android: attributes). Jars and layouts of pre-AndroidX libraries
 *     (android.support.*, e.g. io.github.scwang90 2.x) are rewritten to AndroidX, like AGP's Jetifier.
 *  3. aapt (Debian, v10) links src/main/res + the res/ of every non-test AAR against framework-res.apk:
 *       target/android/resources.ap_     compiled resources for Robolectric (test_config.properties)
 *       target/generated-sources/r/      R.java for the app package and, via --extra-packages, for the
 *                                        package of every AAR (library code loads its own R at run time)
 *  4. Sets project properties read (late) by the pom:
 *       android.compile.classpath  compile class path + AAR jars  (kotlinc/javac -classpath)
 *       android.test.classpath     test class path + AAR jars     (kotlinc/javac -classpath, tests)
 *       android.aar.jars           AAR jars, comma separated      (surefire additionalClasspathElements)
 *     and adds target/generated-sources/r as a compile source root.
 */
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.plugin.MojoExecutionException
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

File basedir = project.basedir
File buildDir = new File(project.build.directory)
Properties props = project.properties

// -Dname=value on the command line wins over <properties> in the pom
def prop = { String name, String dflt -> session.userProperties.getProperty(name) ?: props.getProperty(name) ?: dflt }
String aapt = prop('android.aapt', 'aapt')
File frameworkRes = new File(prop('android.framework.res', '/usr/share/android-framework-res/framework-res.apk'))
File manifest = new File(basedir, 'src/main/AndroidManifest.xml')
File resDir = new File(basedir, 'src/main/res')
File assetsDir = new File(basedir, 'src/main/assets')

File aarRoot = new File(buildDir, 'aar')
File androidOut = new File(buildDir, 'android')
File rSrc = new File(buildDir, 'generated-sources/r')

if (!manifest.isFile()) throw new MojoExecutionException("Missing ${manifest}")
if (!frameworkRes.isFile()) throw new MojoExecutionException(
        "Missing ${frameworkRes}: run 'apt-get install -y aapt android-framework-res'")

// ---------------------------------------------------------------------------------------------
// aapt 1 cannot parse some aapt2-era syntax found in AAR values files
def fixValuesForAapt1 = { File res ->
    if (!res.isDirectory()) return
    res.eachDir { File dir ->
        if (!dir.name.startsWith('values')) return
        dir.eachFileMatch(~/.*\.xml/) { File f ->
            String s = f.getText('UTF-8')
            String t = s
                    // <id name="x"/>  ->  <item type="id" name="x"/>
                    .replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                    // <attr format="dimension" name="android:translationX"/>: "already defined" in aapt 1
                    .replaceAll(/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?\sname="android:[^"]+")/, '$1$2')
                    .replaceAll(/(<attr\b[^>]*?\sname="android:[^"]+"[^>]*?)\s+format="[^"]*"/, '$1')
            if (t != s) f.setText(t, 'UTF-8')
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Jetifier (subset): android.support.* -> androidx.* for libraries built before AndroidX.
// Exact classes first, then package prefixes. Extend when the build warns about an unmapped name.
Map<String, String> supportClasses = [
        'android/support/v4/view/ViewPager'                 : 'androidx/viewpager/widget/ViewPager',
        'android/support/v4/view/PagerAdapter'              : 'androidx/viewpager/widget/PagerAdapter',
        'android/support/v4/view/PagerTabStrip'             : 'androidx/viewpager/widget/PagerTabStrip',
        'android/support/v4/view/PagerTitleStrip'           : 'androidx/viewpager/widget/PagerTitleStrip',
        'android/support/v4/app/Fragment'                   : 'androidx/fragment/app/Fragment',
        'android/support/v4/app/FragmentActivity'           : 'androidx/fragment/app/FragmentActivity',
        'android/support/v4/app/FragmentManager'            : 'androidx/fragment/app/FragmentManager',
        'android/support/v4/app/FragmentTransaction'        : 'androidx/fragment/app/FragmentTransaction',
        'android/support/v4/app/DialogFragment'             : 'androidx/fragment/app/DialogFragment',
        'android/support/v4/app/ListFragment'               : 'androidx/fragment/app/ListFragment',
        'android/support/v4/app/FragmentPagerAdapter'       : 'androidx/fragment/app/FragmentPagerAdapter',
        'android/support/v4/app/FragmentStatePagerAdapter'  : 'androidx/fragment/app/FragmentStatePagerAdapter',
        'android/support/v4/content/LocalBroadcastManager'  : 'androidx/localbroadcastmanager/content/LocalBroadcastManager',
        'android/support/v4/widget/SwipeRefreshLayout'      : 'androidx/swiperefreshlayout/widget/SwipeRefreshLayout',
        'android/support/v4/widget/DrawerLayout'            : 'androidx/drawerlayout/widget/DrawerLayout',
        'android/support/v4/widget/ViewDragHelper'          : 'androidx/customview/widget/ViewDragHelper',
        'android/support/v4/widget/ExploreByTouchHelper'    : 'androidx/customview/widget/ExploreByTouchHelper',
        'android/support/v4/util/ArrayMap'                  : 'androidx/collection/ArrayMap',
        'android/support/v4/util/ArraySet'                  : 'androidx/collection/ArraySet',
        'android/support/v4/util/SimpleArrayMap'            : 'androidx/collection/SimpleArrayMap',
        'android/support/v4/util/LruCache'                  : 'androidx/collection/LruCache',
        'android/support/v4/util/SparseArrayCompat'         : 'androidx/collection/SparseArrayCompat',
        'android/support/v4/util/LongSparseArray'           : 'androidx/collection/LongSparseArray',
        'android/support/v7/widget/CardView'                : 'androidx/cardview/widget/CardView',
        'android/support/v7/widget/RecyclerView'            : 'androidx/recyclerview/widget/RecyclerView',
        'android/support/v7/widget/LinearLayoutManager'     : 'androidx/recyclerview/widget/LinearLayoutManager',
        'android/support/v7/widget/GridLayoutManager'       : 'androidx/recyclerview/widget/GridLayoutManager',
        'android/support/v7/widget/StaggeredGridLayoutManager': 'androidx/recyclerview/widget/StaggeredGridLayoutManager',
        'android/support/v7/widget/LinearSmoothScroller'    : 'androidx/recyclerview/widget/LinearSmoothScroller',
        'android/support/v7/widget/DefaultItemAnimator'     : 'androidx/recyclerview/widget/DefaultItemAnimator',
        'android/support/v7/widget/SimpleItemAnimator'      : 'androidx/recyclerview/widget/SimpleItemAnimator',
        'android/support/v7/widget/OrientationHelper'       : 'androidx/recyclerview/widget/OrientationHelper',
        'android/support/v7/widget/SnapHelper'              : 'androidx/recyclerview/widget/SnapHelper',
        'android/support/v7/widget/LinearSnapHelper'        : 'androidx/recyclerview/widget/LinearSnapHelper',
        'android/support/v7/widget/PagerSnapHelper'         : 'androidx/recyclerview/widget/PagerSnapHelper',
        'android/support/v7/widget/DividerItemDecoration'   : 'androidx/recyclerview/widget/DividerItemDecoration',
        'android/support/v7/widget/helper/ItemTouchHelper'  : 'androidx/recyclerview/widget/ItemTouchHelper',
        'android/support/v7/util/DiffUtil'                  : 'androidx/recyclerview/widget/DiffUtil',
        'android/support/design/widget/CoordinatorLayout'   : 'androidx/coordinatorlayout/widget/CoordinatorLayout',
        'android/support/design/widget/AppBarLayout'        : 'com/google/android/material/appbar/AppBarLayout',
        'android/support/design/widget/CollapsingToolbarLayout': 'com/google/android/material/appbar/CollapsingToolbarLayout',
        'android/support/design/widget/TabLayout'           : 'com/google/android/material/tabs/TabLayout',
        'android/support/design/widget/BottomSheetBehavior' : 'com/google/android/material/bottomsheet/BottomSheetBehavior',
        'android/support/design/widget/BottomSheetDialog'   : 'com/google/android/material/bottomsheet/BottomSheetDialog',
        'android/support/design/widget/Snackbar'            : 'com/google/android/material/snackbar/Snackbar',
        'android/support/design/widget/FloatingActionButton': 'com/google/android/material/floatingactionbutton/FloatingActionButton',
]
List<List<String>> supportPackages = [
        ['android/support/annotation/', 'androidx/annotation/'],
        ['android/support/v4/app/', 'androidx/core/app/'],
        ['android/support/v4/content/', 'androidx/core/content/'],
        ['android/support/v4/view/', 'androidx/core/view/'],
        ['android/support/v4/widget/', 'androidx/core/widget/'],
        ['android/support/v4/graphics/', 'androidx/core/graphics/'],
        ['android/support/v4/os/', 'androidx/core/os/'],
        ['android/support/v4/text/', 'androidx/core/text/'],
        ['android/support/v4/util/', 'androidx/core/util/'],
        ['android/support/v4/math/', 'androidx/core/math/'],
        ['android/support/v4/net/', 'androidx/core/net/'],
        ['android/support/v7/app/', 'androidx/appcompat/app/'],
        ['android/support/v7/widget/', 'androidx/appcompat/widget/'],
        ['android/support/v7/content/res/', 'androidx/appcompat/content/res/'],
        ['android/support/constraint/', 'androidx/constraintlayout/widget/'],
]
Set<String> unmappedSupport = new TreeSet<>()
Set<String> keptSupport = new HashSet<>()   // android.support.* classes AndroidX itself still ships (AIDL etc.)
def jetifyName = { String name ->   // internal name (slashes); returns null when not a support class or unmapped
    if (!name.startsWith('android/support/')) return null
    int dollar = name.indexOf('$')
    String outer = dollar < 0 ? name : name.substring(0, dollar)
    String inner = dollar < 0 ? '' : name.substring(dollar)
    if (outer in keptSupport) return null
    String mapped = supportClasses[outer]
    if (mapped == null) {
        def pkg = supportPackages.find { outer.startsWith(it[0]) }
        if (pkg != null) mapped = pkg[1] + outer.substring(pkg[0].length())
    }
    if (mapped == null) { unmappedSupport << name; return null }
    return mapped + inner
}
Remapper supportRemapper = new Remapper() {
    @Override
    String map(String internalName) { return jetifyName(internalName) ?: internalName }
}
def hasSupportRefs = { byte[] b -> new String(b, 'ISO-8859-1').contains('android/support/') }
def jetifyJar = { File jar ->
    boolean touched = false
    File tmp = new File(jar.path + '.tmp')
    new ZipFile(jar).withCloseable { zip ->
        new ZipOutputStream(new FileOutputStream(tmp)).withCloseable { zos ->
            zip.entries().each { ZipEntry e ->
                byte[] b = zip.getInputStream(e).bytes
                if (e.name.endsWith('.class') && hasSupportRefs(b)) {
                    ClassWriter cw = new ClassWriter(0)
                    new ClassReader(b).accept(new ClassRemapper(cw, supportRemapper), 0)
                    b = cw.toByteArray()
                    touched = true
                }
                zos.putNextEntry(new ZipEntry(e.name))
                if (!e.isDirectory()) zos.write(b)
                zos.closeEntry()
            }
        }
    }
    if (touched) { jar.delete(); tmp.renameTo(jar) } else tmp.delete()
    return touched
}
def jetifyLayouts = { File res ->
    if (!res.isDirectory()) return
    res.eachDir { File dir ->
        if (!(dir.name.startsWith('layout') || dir.name.startsWith('menu') || dir.name.startsWith('xml'))) return
        dir.eachFileMatch(~/.*\.xml/) { File f ->
            String s = f.getText('UTF-8')
            String t = s.replaceAll(/android\.support\.[A-Za-z0-9_.]+/) { String m ->
                String j = jetifyName(m.replace('.', '/'))
                j ? j.replace('/', '.') : m
            }
            if (t != s) f.setText(t, 'UTF-8')
        }
    }
}

def unpack = { art ->
    File dir = new File(aarRoot, "${art.groupId}/${art.artifactId}-${art.baseVersion}" + (art.classifier ? "-${art.classifier}" : ''))
    File stamp = new File(dir, '.unpacked')
    if (stamp.isFile() && stamp.text == "${art.file.absolutePath} ${art.file.lastModified()}") return dir
    dir.deleteDir()
    dir.mkdirs()
    String root = dir.canonicalPath + File.separator
    new ZipFile(art.file).withCloseable { zip ->
        zip.entries().each { e ->
            String n = e.name
            boolean wanted = n == 'classes.jar' || n == 'AndroidManifest.xml' || n == 'R.txt' ||
                    n.startsWith('res/') || n.startsWith('assets/') || (n.startsWith('libs/') && n.endsWith('.jar'))
            if (e.isDirectory() || !wanted) return
            File out = new File(dir, n)
            if (!out.canonicalPath.startsWith(root)) throw new MojoExecutionException("Bad entry ${n} in ${art.file}")
            out.parentFile.mkdirs()
            zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { os -> os << ins } }
        }
    }
    fixValuesForAapt1(new File(dir, 'res'))
    stamp.text = "${art.file.absolutePath} ${art.file.lastModified()}"
    return dir
}

def jarsOf = { File dir ->   // classes.jar + libs/*.jar of an unpacked AAR
    List<File> jars = [new File(dir, 'classes.jar')]
    File libs = new File(dir, 'libs')
    if (libs.isDirectory()) jars += libs.listFiles().findAll { it.name.endsWith('.jar') }.sort { it.name }
    return jars.findAll { it.isFile() }
}

def packageOf = { File dir ->
    File m = new File(dir, 'AndroidManifest.xml')
    if (!m.isFile()) return null
    def matcher = (m.getText('UTF-8') =~ /<manifest\b[^>]*?\bpackage\s*=\s*"([^"]+)"/)
    return matcher.find() ? matcher.group(1) : null
}

// ---------------------------------------------------------------------------------------------
// 1. AARs Maven resolved (project.artifacts is in resolution order: direct deps before their deps)
// compile/provided/system: compile class path; + runtime: resources and R; + test: test class path only
Set<String> compileScopes = ['compile', 'provided', 'system'] as Set
List allAars = project.artifacts.findAll { it.type == 'aar' }.toList()
Map dirOf = allAars.collectEntries { [(it): unpack(it)] }
List mainAars = allAars.findAll { it.scope in compileScopes || it.scope == 'runtime' }
List testAars = allAars.findAll { it.scope == 'test' }
List<File> mainDirs = mainAars.collect { dirOf[it] }
List<File> compileDirs = mainAars.findAll { it.scope in compileScopes }.collect { dirOf[it] }
List<File> testDirs = testAars.collect { dirOf[it] }

// Jetify pre-AndroidX libraries; never androidx.* itself, and never rename an android.support class
// that some AAR still defines (androidx.core ships android.support.v4.os.IResultReceiver etc.)
allAars.each { art ->
    jarsOf(dirOf[art]).each { File j ->
        new ZipFile(j).withCloseable { z -> z.entries().each { e ->
            if (e.name.startsWith('android/support/') && e.name.endsWith('.class')) keptSupport << e.name[0..-7]
        } }
    }
}
allAars.each { art ->
    File dir = dirOf[art]
    File marker = new File(dir, '.jetified')
    if (marker.isFile() || art.groupId.startsWith('androidx.') || art.groupId.startsWith('com.google.android.material')) return
    jetifyLayouts(new File(dir, 'res'))
    jarsOf(dir).each { File j ->
        if (jetifyJar(j)) log.info("Jetified ${art.groupId}:${art.artifactId}:${art.baseVersion} ${j.name}")
    }
    marker.text = 'done'
}

if (unmappedSupport) log.warn("android.support names with no AndroidX mapping (extend supportClasses/supportPackages): ${unmappedSupport}")

String appPackage = packageOf(manifest.parentFile)
if (!appPackage) throw new MojoExecutionException("No package= in ${manifest}")
if (prop('android.package', null) && prop('android.package', null) != appPackage)
    throw new MojoExecutionException("android.package=${prop('android.package', null)} but ${manifest} says ${appPackage}")

List<String> extraPackages = mainDirs.collect { packageOf(it) }.findAll { it && it != appPackage }.unique()
mainDirs.findAll { !packageOf(it) }.each { log.warn("AAR without package in its manifest (no R generated): ${it}") }
testDirs.findAll { new File(it, 'res').isDirectory() }.each {
    log.warn("Test-scope AAR resources are not linked: ${it}")
}

// 2. aapt: app resources first (highest priority), then AAR resources
rSrc.deleteDir()
rSrc.mkdirs()
new File(project.build.outputDirectory).mkdirs()   // kotlinc warns about a missing class path entry otherwise
androidOut.mkdirs()
File apk = new File(androidOut, 'resources.ap_')
List<String> cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
                    '-M', manifest.absolutePath,
                    '-I', frameworkRes.absolutePath,
                    '-F', apk.absolutePath,
                    '-J', rSrc.absolutePath,
                    '--output-text-symbols', androidOut.absolutePath]
if (resDir.isDirectory()) cmd += ['-S', resDir.absolutePath]
// AARs whose classes are needed but whose resources don't link here (android.aar.classesOnly: groupId:artifactId,...)
Set<File> classesOnly = mainAars.findAll { "${it.groupId}:${it.artifactId}".toString() in prop('android.aar.classesOnly', '').split(',')*.trim() }
        .collect { dirOf[it] } as Set
mainDirs.findAll { !(it in classesOnly) }.each { File d ->
    File r = new File(d, 'res')
    if (r.isDirectory() && r.list().length > 0) cmd += ['-S', r.absolutePath]
}
if (assetsDir.isDirectory()) cmd += ['-A', assetsDir.absolutePath]
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]

new File(androidOut, 'aapt-command.txt').text = cmd.join('\n') + '\n'
Process proc
try {
    proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
} catch (IOException e) {
    throw new MojoExecutionException("Cannot run '${aapt}': run 'apt-get install -y aapt android-framework-res'", e)
}
String out = proc.inputStream.getText('UTF-8')
int rc = proc.waitFor()
if (rc != 0) {
    log.error(out)
    throw new MojoExecutionException("aapt failed (exit ${rc}); command in ${androidOut}/aapt-command.txt")
}
if (out.trim()) log.debug(out)

// 3. class paths for the compilers and for surefire
// Glide 3 is a plain jar built on android.support: a jetified copy stands in for it on every class
// path (surefire leaves the original out through classpathDependencyExcludes in the pom).
Map<String, String> jarSwap = [:]
project.artifacts.findAll { it.type == 'jar' && it.groupId == 'com.github.bumptech.glide' }.each { art ->
    File copy = new File(buildDir, "jetified/${art.artifactId}-${art.baseVersion}.jar")
    if (!copy.isFile() || copy.lastModified() < art.file.lastModified()) {
        copy.parentFile.mkdirs()
        copy.bytes = art.file.bytes
        jetifyJar(copy)
    }
    jarSwap[art.file.absolutePath] = copy.absolutePath
}
String sep = File.pathSeparator
List<String> compileJars = compileDirs.collectMany { jarsOf(it) }*.absolutePath
List<String> allJars = (mainDirs + testDirs).collectMany { jarsOf(it) }*.absolutePath + jarSwap.values()
props.setProperty('android.compile.classpath', (project.compileClasspathElements.collect { jarSwap[it] ?: it } + compileJars).join(sep))
props.setProperty('android.test.classpath', (project.testClasspathElements.collect { jarSwap[it] ?: it } + allJars).join(sep))
props.setProperty('android.aar.jars', allJars.join(','))
project.addCompileSourceRoot(rSrc.absolutePath)

log.info("Android: ${mainAars.size()} AARs (+${testAars.size()} test), R for ${appPackage} + ${extraPackages.size()} library packages, ${apk.name} ${apk.length()} bytes")

// 4. Source roots: stubs/java (stand-ins for outside code) beside src/main/java; the server stand-in
//    (stubs/server) and the example host (example/) compile with the tests, which start them.
project.addCompileSourceRoot(new File(basedir, 'stubs/java').absolutePath)
['stubs/server', 'example/java'].each { project.addTestCompileSourceRoot(new File(basedir, it).absolutePath) }

