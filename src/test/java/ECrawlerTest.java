/*
 * Integration tests that start the crawler's window once through main, serve a small site from an
 * in-process HTTP server on a free loopback port, and press its controls. start finds the frame
 * and its widgets by walking the component tree, and every test reads and clicks them through edt.
 * Each test then polls with waitFor until Crawl is enabled again. The static site map feeds serve,
 * so a test fills it before it starts a crawl. Because the window is shared, each test ends by
 * checking that it is idle for the next one.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Drives the real window, started once as main starts it, through its buttons and fields.
 */
public class ECrawlerTest {

    /**
     * Each test makes its own named subfolder in it, so the counts of saved files from different
     * crawls never mix.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once in start and shared by every test; they are only read or changed through edt.
     */
    static JFrame frame;
    static JTextField urlField, folderField;
    static JComboBox<?> extensionBox;
    static JLabel crawlLabel, statusLabel;
    static JList<?> results;
    /**
     * Read before any test changes the folder field, so the initial value can be checked whatever
     * order the tests run in.
     */
    static String startFolder;

    /* The site the crawls read; a path that is not here answers 404 */
    static Map<String, String> site = new TreeMap<>();
    static HttpServer server;
    static String host;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ECrawlerTest::serve);
        server.start();
        host = "localhost:" + server.getAddress().getPort();

        // main may return before the window shows, so all frames are polled for a showing one with
        // this title; if several match, the last one wins.
        ECrawler.main(new String[0]);
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "ECrawler".equals(f.getTitle())) frame = (JFrame) f;
            }
            return frame != null;
        });
        // The fields, not the combo box's editor
        List<JTextField> fields = new ArrayList<>();
        // The editable combo box holds a text field as its editor, so children of a JComboBox are
        // skipped. That leaves the URL and folder fields at indexes 0 and 1 in component-tree
        // order.
        for (JTextField f : edt(() -> find(frame, JTextField.class))) {
            if (!(f.getParent() instanceof JComboBox)) fields.add(f);
        }
        urlField = fields.get(0);
        folderField = fields.get(1);
        startFolder = edt(folderField::getText);
        extensionBox = edt(() -> find(frame, JComboBox.class)).get(0);
        results = edt(() -> find(frame, JList.class)).get(0);
        // The label above Crawl, and the status line left of the signature
        crawlLabel = edt(() -> (JLabel) button("Crawl").getParent().getComponent(0));
        for (JLabel l : edt(() -> find(frame, JLabel.class))) {
            // The signature label is matched by its text, and the status line is the first child
            // of its container; if no label matches, statusLabel stays null and the tests that use
            // it fail.
            if ("Jordan Example".equals(l.getText())) statusLabel = (JLabel) l.getParent().getComponent(0);
        }
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void startShowsTheControls() throws Exception {
        // The relative name is resolved against the working directory of the test JVM.
        assertEquals(new File("files").getAbsolutePath(), startFolder);
        assertEquals("_", edt(crawlLabel::getText));
        assertEquals(Arrays.asList(".html", ".php", ".pdf", ".jpg", ".png", ".gif", ".wmv", ".avi", ".swf", "/"),
            items(extensionBox.getModel()));
        assertTrue(edt(extensionBox::isEditable));
        // Stop is expected to be enabled even while no crawl runs.
        assertTrue(edt(() -> button("Stop").isEnabled()));
        assertIdle();
    }

    @Test
    public void crawlSavesAndListsLinkedFiles() throws Exception {
        String outside = "http://127.0.0.1:" + server.getAddress().getPort() + "/ext.pdf";
        // index links two pages, an existing pdf, a pdf that answers 404 and the outside pdf;
        // sub/b.html links a relative pdf, which resolves to /sub/doc3.pdf, and a root path.
        site.put("/index.html", "<a href=\"a.html\">a</a> <a href=\"sub/b.html\">b</a>\n"
            + "<a href=\"doc1.pdf\">1</a> <a href=\"missing.pdf\">m</a> <a href=\"" + outside + "\">e</a>\n");
        site.put("/a.html", "<a href=\"doc2.pdf\">2</a> <img src=\"" + outside + "\">\n");
        site.put("/sub/b.html", "<a href=\"doc3.pdf\">3</a> <a href=\"/rootonly.pdf\">r</a>\n");
        for (String file : new String[] {"/doc1.pdf", "/doc2.pdf", "/sub/doc3.pdf", "/rootonly.pdf", "/ext.pdf"}) {
            site.put(file, "bytes of " + file);
        }
        // The list and the status line must only change on the event thread, also when the
        // entries of an earlier crawl are cleared
        List<Boolean> onEdt = Collections.synchronizedList(new ArrayList<>());
        ListDataListener onChange = new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { onEdt.add(SwingUtilities.isEventDispatchThread()); }
            public void intervalRemoved(ListDataEvent e) { onEdt.add(SwingUtilities.isEventDispatchThread()); }
            public void contentsChanged(ListDataEvent e) { }
        };
        PropertyChangeListener onText = e -> onEdt.add(SwingUtilities.isEventDispatchThread());
        edt(() -> {
            ((DefaultListModel<Object>) results.getModel()).addElement("earlier crawl");
            results.getModel().addListDataListener(onChange);
            statusLabel.addPropertyChangeListener("text", onText);
            return null;
        });
        File folder = tmp.newFolder("crawl");
        startCrawl("http://" + host + "/index.html", ".pdf", folder);
        waitFor(() -> button("Crawl").isEnabled());

        String local = "http://" + host;
        // The order is breadth-first: the files of index, then those of a.html, then those of
        // sub/b.html. "X " marks the download that failed with 404 and two spaces mark a saved
        // one. The outside file is linked twice but listed only once.
        assertEquals(Arrays.asList("  " + local + "/doc1.pdf", "X " + local + "/missing.pdf", "  " + outside,
            "  " + local + "/doc2.pdf", "  " + local + "/sub/doc3.pdf", "  " + local + "/rootonly.pdf"), items(results.getModel()));
        // Each crawl is expected to create exactly one subfolder inside the chosen folder.
        File[] dated = folder.listFiles();
        assertEquals(1, dated.length);
        Map<String, String> saved = new TreeMap<>();
        for (File f : dated[0].listFiles()) saved.put(f.getName(), new String(Files.readAllBytes(f.toPath()), UTF_8));
        String name = "http---" + host.replace(':', '-');
        Map<String, String> expected = new TreeMap<>();
        expected.put(name + "-doc1.pdf", "bytes of /doc1.pdf");
        expected.put(name + "-doc2.pdf", "bytes of /doc2.pdf");
        expected.put(name + "-sub-doc3.pdf", "bytes of /sub/doc3.pdf");
        expected.put(name + "-rootonly.pdf", "bytes of /rootonly.pdf");
        expected.put("http---127.0.0.1-" + server.getAddress().getPort() + "-ext.pdf", "bytes of /ext.pdf");
        assertEquals(expected, saved);
        edt(() -> {
            results.getModel().removeListDataListener(onChange);
            statusLabel.removePropertyChangeListener("text", onText);
            return null;
        });
        // The set must be exactly {true}; an empty set also fails. The cleared "earlier crawl"
        // entry guarantees that at least one event is recorded.
        assertEquals(Collections.singleton(true), new HashSet<>(onEdt));
        // 5 counts the four local pdfs plus the outside one; the 404 is not counted.
        assertEquals("Files downloaded: 5", edt(statusLabel::getText));
        assertIdle();
    }

    @Test
    public void crawlOfAnEmptyUrlDownloadsNothing() throws Exception {
        File folder = tmp.newFolder("empty");
        startCrawl("", ".pdf", folder);
        waitFor(() -> button("Crawl").isEnabled());
        assertEquals("Files downloaded: 0", edt(statusLabel::getText));
        assertEquals(Arrays.asList(), items(results.getModel()));
        assertEquals(0, saved(folder));
        assertIdle();
    }

    @Test
    public void stopEndsACrawlWhileTheSpinnerTurns() throws Exception {
        File folder = tmp.newFolder("stop");
        // The spinner must only change the label on the event thread
        List<Boolean> onEdt = Collections.synchronizedList(new ArrayList<>());
        PropertyChangeListener onText = e -> onEdt.add(SwingUtilities.isEventDispatchThread());
        edt(() -> { crawlLabel.addPropertyChangeListener("text", onText); return null; });
        // The chain never ends, so only Stop can end this crawl.
        startCrawl("http://" + host + "/chain/0.html", ".pdf", folder);
        try {
            // Pages left, then one of | / - \
            waitFor(() -> crawlLabel.getText().matches("\\d+ [|/\\-\\\\]") && results.getModel().getSize() > 0);
        } finally {
            // Stop is pressed even when the wait times out, so the endless crawl cannot run on
            // into later tests.
            edt(() -> { button("Stop").doClick(); return null; });
        }
        waitFor(() -> button("Crawl").isEnabled());
        assertIdle();
        // The file of the page being read may still be saved, but none after it
        Thread.sleep(300);
        long saved = saved(folder);
        Thread.sleep(700);
        assertEquals(saved, saved(folder));
        edt(() -> { crawlLabel.removePropertyChangeListener("text", onText); return null; });
        assertEquals(Collections.singleton(true), new HashSet<>(onEdt));
    }

    @Test
    public void browseSetsFolderAndCancelKeepsIt() throws Exception {
        File picked = tmp.newFolder("picked");
        browse(chooser -> {
            chooser.setSelectedFile(picked);
            chooser.approveSelection();
        });
        assertEquals(picked.getAbsolutePath(), edt(folderField::getText));
        browse(JFileChooser::cancelSelection);
        assertEquals(picked.getAbsolutePath(), edt(folderField::getText));
    }

    /* Fills in the fields and presses Crawl */
    static void startCrawl(String url, String extension, File folder) throws Exception {
        edt(() -> {
            urlField.setText(url);
            extensionBox.setSelectedItem(extension);
            folderField.setText(folder.getAbsolutePath());
            button("Crawl").doClick();
            return null;
        });
        // This runs as a separate event-thread task after the click, so Crawl must already be
        // disabled when the click returns.
        assertFalse(edt(() -> button("Crawl").isEnabled()));
    }

    static long saved(File folder) throws IOException {
        // Counts regular files at any depth, so files inside the per-crawl subfolder are included.
        return Files.walk(folder.toPath()).filter(Files::isRegularFile).count();
    }

    static List<Object> items(ListModel<?> model) throws Exception {
        return edt(() -> {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < model.getSize(); i++) items.add(model.getElementAt(i));
            return items;
        });
    }

    /* No crawl running: the label is back to '_', and every control can be used */
    static void assertIdle() throws Exception {
        assertEquals("_", edt(crawlLabel::getText));
        for (Component c : edt(() -> new Component[] {button("Crawl"), button("Browse"), urlField, folderField, extensionBox})) {
            assertTrue(edt(c::isEnabled));
        }
    }

    static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = site.get(path);
        if (path.startsWith("/chain/")) {
            // An endless chain: page N links page N+1 and the file fN.pdf
            String n = path.replaceAll("\\D", "");
            body = path.endsWith(".pdf") ? "file " + n
                : "<a href=\"" + (Long.parseLong(n) + 1) + ".html\">next</a> <a href=\"f" + n + ".pdf\">file</a>\n";
        }
        // A length of 0 sends the body chunked with no length set in advance; a 404 still carries
        // a short body.
        exchange.sendResponseHeaders(body == null ? 404 : 200, 0);
        exchange.getResponseBody().write((body == null ? "not found" : body).getBytes(UTF_8));
        exchange.close();
    }

    /* Presses Browse and answers the "Set Download Folder" chooser it opens */
    static void browse(Consumer<JFileChooser> answer) throws Exception {
        // invokeLater is used because a modal chooser would keep the click from returning, so
        // invokeAndWait would block this thread until the dialog closed.
        SwingUtilities.invokeLater(() -> button("Browse").doClick());
        List<JFileChooser> chooser = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) chooser.addAll(find(w, JFileChooser.class));
            }
            return !chooser.isEmpty();
        });
        // The approve-button text shows that this is the crawler's folder chooser and not some
        // other dialog.
        assertEquals("Set Download Folder", edt(chooser.get(0)::getApproveButtonText));
        edt(() -> { answer.accept(chooser.get(0)); return null; });
    }

    static JButton button(String text) {
        for (JButton b : find(frame, JButton.class)) {
            if (text.equals(b.getText())) return b;
        }
        // Thrown as an AssertionError, so a missing button fails the test instead of returning
        // null.
        throw new AssertionError("no button " + text);
    }

    /**
     * Searches depth-first in pre-order, the order that start relies on when it takes fields by
     * index.
     */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    /**
     * The FutureTask holds either the result or the exception thrown on the event thread, and get
     * rethrows that exception wrapped in an ExecutionException.
     */
    static <T> T edt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * Polls at most 1000 times with 20 ms pauses, about 20 seconds, and evaluates the condition on
     * the event thread each time.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (edt(condition::getAsBoolean)) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
