import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window, started once as main starts it, through its buttons and fields.
 */
public class ECrawlerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static JFrame frame;
    static JTextField urlField, folderField;

    @BeforeClass
    public static void start() throws Exception {
        ECrawler.main(new String[0]);
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "ECrawler".equals(f.getTitle())) frame = (JFrame) f;
            }
            return frame != null;
        });
        // The fields, not the combo box's editor
        List<JTextField> fields = new ArrayList<>();
        for (JTextField f : edt(() -> find(frame, JTextField.class))) {
            if (!(f.getParent() instanceof JComboBox)) fields.add(f);
        }
        urlField = fields.get(0);
        folderField = fields.get(1);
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

    /* Presses Browse and answers the "Set Download Folder" chooser it opens */
    static void browse(Consumer<JFileChooser> answer) throws Exception {
        SwingUtilities.invokeLater(button("Browse")::doClick);
        List<JFileChooser> chooser = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) chooser.addAll(find(w, JFileChooser.class));
            }
            return !chooser.isEmpty();
        });
        assertEquals("Set Download Folder", edt(chooser.get(0)::getApproveButtonText));
        edt(() -> { answer.accept(chooser.get(0)); return null; });
    }

    static JButton button(String text) throws Exception {
        for (JButton b : edt(() -> find(frame, JButton.class))) {
            if (text.equals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    static <T> T edt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (edt(condition::getAsBoolean)) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
