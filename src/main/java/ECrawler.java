/*
 * Runs a Swing window that crawls a website breadth-first from a start URL and downloads each
 * linked file whose address ends with the chosen suffix into a time-stamped folder. Pressing Crawl
 * builds a new CrawlTask, which runs on a background thread. It takes pages from a queue, scans
 * each line for href and src values, resolves them, and either queues them or downloads them
 * through downloadFile. Status text and list entries reach the window through the static setStatus
 * and addToList, which post their updates to the event thread. CrawlIcon is a separate thread that
 * animates a spinner and shows the queue size while a crawl is running.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ECrawler implements ActionListener {

    /**
     * Count of files written in the current run. doInBackground resets it, downloadFile increments
     * it on each successful copy, and the final status line reports it.
     */
    static int filesDownloaded;

    JFrame mainFrame;

    /**
     * These are static so that the static helpers addToList and setStatus can reach them. drawGUI
     * assigns them, so neither helper may run before drawGUI has finished.
     */
    private static DefaultListModel listModel;
    private static JList list;

    private JButton submitButton;
    private JButton stopButton;
    private JButton browseButton;

    private JTextField urlField;
    private JComboBox<String> extensionComboBox;

    private CrawlTask task;

    /**
     * statusLabel shows the latest setStatus text. crawlLabel shows "_" when idle, or the
     * remaining page count plus a spinner character while crawling.
     */
    private static JLabel statusLabel;
    private static JLabel crawlLabel;

    private JTextField folderField;

    /**
     * Created after drawGUI because its constructor writes to crawlLabel.
     */
    CrawlIcon crawlIcon;

    /**
     * One crawl run. Each press of Crawl creates a new instance, because a SwingWorker can only
     * execute once. The worker publishes no results; all output goes through setStatus and
     * addToList.
     */
    class CrawlTask extends SwingWorker<Integer, String> {
        String websiteURL;
        String fileExtension;

        private URL url;

        private String fullPath;
        private String hostUrl;

        /**
         * FIFO frontier of URLs still to be fetched. poll takes the oldest entry, which gives a
         * breadth-first order.
         */
        Queue<String> webpages;

        /**
         * Full URLs already fetched as pages. searchForURLs checks this list and the queue so that
         * no URL is queued twice.
         */
        private ArrayList<String> crawled;

        /**
         * Number of new non-file URLs found on the current page. It is reset before each page and
         * reported after that page.
         */
        private int newWebpages;

        /**
         * Download folder for this run, ending in "/". It is set at the start of doInBackground,
         * so every call to downloadFile in the run writes into the same folder.
         */
        private String dir;

        CrawlTask(DefaultListModel listModel, String websiteURL, String fileExtension) {
            this.websiteURL = websiteURL;
            this.fileExtension = fileExtension;
            webpages = new LinkedList<String>();
            crawled = new ArrayList<String>();
        }

        /**
         * Runs on the event thread when the worker finishes, whether it completed or was cancelled
         * by Stop. It restores the idle label and re-enables Crawl, which the Stop handler leaves
         * disabled.
         */
        protected void done() {
            crawlLabel.setText("_");
            submitButton.setEnabled(true);
            crawlIcon.setCrawling(false);
            browseButton.setEnabled(true);
            urlField.setEnabled(true);
            folderField.setEnabled(true);
            extensionComboBox.setEnabled(true);
        }

        public int getWebsitesLeft() {
            return webpages.size();
        }

        /**
         * Classifies one raw link taken from the page being read. The link is resolved against
         * fullPath or the site root. In-host links are queued, and also downloaded if they end in
         * fileExtension. Off-host links are only downloaded, never queued. This method relies on
         * url, fullPath and hostUrl having been set for the current page by doInBackground.
         */
        private void searchForURLs(String matchedUrl) {
            //CONDITION IF ITS OUTSIDE THE DOMAIN - STILL DOWNLOAD
            if (matchedUrl.length() > 2) {
                String prefix;
                try {
                    prefix = matchedUrl.substring(0, 2);
                } catch(StringIndexOutOfBoundsException siiobe) {
                    return;
                }
                if (prefix.equals("..")) {
                    /* Ignore files referenced outside of the root */
                    return;
                }
            }
            if (!matchedUrl.contains(url.getHost()) && !matchedUrl.contains("://")) {
                /* Relative link: resolve it against the current page's directory, or the site root for '/' */
                String newWebpage = fullPath;
                if (matchedUrl.charAt(0) == '/') {
                    matchedUrl = matchedUrl.substring(1);
                    newWebpage = url.getProtocol() + "://" + url.getAuthority() + "/";
                }
                if (newWebpage.charAt(newWebpage.length()-1) != '/') {
                    newWebpage += "/";
                }
                newWebpage += matchedUrl;
                matchedUrl = newWebpage;
            }
            // The host test is a plain substring match against hostUrl.
            if (matchedUrl.contains(hostUrl)) {
                if (!crawled.contains(matchedUrl)) {
                    if (!webpages.contains(matchedUrl)) {
                        final int pageLen = matchedUrl.length(), extensionLen = fileExtension.length();
                        setStatus("Crawling: " + matchedUrl);
                        // The URL is queued before the suffix test, so a downloaded file is also
                        // fetched and scanned later as a page.
                        webpages.add(matchedUrl);
                        if (pageLen > extensionLen) {
                            if (matchedUrl.substring(pageLen-extensionLen, pageLen).equals(fileExtension)) {
                                setStatus("Found file: " + matchedUrl);
                                // downloadFile returns 0 when it writes the file, 2 when the file
                                // already exists, and -1 on failure. Failures are listed with an
                                // "X " prefix, successes with two spaces, and existing files are
                                // not listed.
                                int status = ECrawler.downloadFile(matchedUrl, dir);
                                if (status == 0) {
                                    /* File was successfully downloaded */
                                    ECrawler.addToList("  " + matchedUrl);
                                } else if (status == 2) {
                                    // File exists
                                } else {
                                    ECrawler.addToList("X " + matchedUrl);
                                }
                            } else {
                                /* File is not the desired one */
                                setStatus("Found new URL: " + matchedUrl);
                                newWebpages++;
                            }
                        } else {
                            /* Potential directory found */
                            setStatus("Found new URL: " + matchedUrl);
                            newWebpages++;
                        }
                    } else {
                        /* Already found in webpages list */
                    }
                } else {
                    /* Reached this loop as website has already been crawled */
                }
            } else {
                /* Link outside the host: only download it if it has the desired extension */
                if (matchedUrl.substring(matchedUrl.length()-fileExtension.length(), matchedUrl.length()).equals(fileExtension)) {
                    setStatus("Found file: " + matchedUrl);
                    int status = ECrawler.downloadFile(matchedUrl, dir);
                    if (status == 0) {
                        /* File was successfully downloaded */
                        ECrawler.addToList("  " + matchedUrl);
                    } else if (status == 2) {
                        // File exists
                    } else {
                        ECrawler.addToList("X " + matchedUrl);
                    }
                }
            }
        }

        /**
         * Main crawl loop, run on the worker thread. It takes each queued URL, records it in
         * crawled, and reads the page line by line, feeding every match to searchForURLs. It stops
         * when the queue is empty or when Stop cancels the task. The returned value is not used.
         */
        @Override
        protected Integer doInBackground() throws Exception {
            ECrawler.filesDownloaded = 0;
            // The list is cleared on the event thread, ahead of this run's entries.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    listModel.clear();
                }
            });
            // The start URL seeds the queue. It is the only entry until the first page has been
            // scanned.
            webpages.add(websiteURL);

            // Date.toString() contains ':' characters. toFileName turns a time such as "10:15:00"
            // into "10-15-00", so the text can be used as a folder name.
            String date = ECrawler.toFileName(new Date().toString());
            // Each run writes to its own subfolder of the chosen folder, named by the start time,
            // so a later run does not see files from an earlier run as existing.
            dir = folderField.getText() + "/" + date + "/";

            File dirCheck = new File(dir);
            if (!dirCheck.exists()) {
                dirCheck.mkdirs();
            }

            Pattern linkPattern, imagePattern;
            Matcher matcher;

            // Each pattern matches the attribute name, one or more double quotes, a run of
            // URL-like characters, and a closing quote. Links with characters outside that set,
            // such as '?' or '&', are not matched.
            linkPattern = Pattern.compile("href=\"+[a-zA-Z0-9-_\\./:]+\""); //get link
            imagePattern = Pattern.compile("src=\"+[a-zA-Z0-9-_\\./:]+\""); //get image link

            // Cancellation is checked here and again on each line read, so Stop takes effect
            // within one line of the current page.
            while (!webpages.isEmpty() && !isCancelled()) {
                newWebpages = 0; //reseting new webpages found
                try {
                    url = new URL(webpages.poll());
                    fullPath = url.getProtocol() + "://" + url.getAuthority() + url.getPath();
                    int i = fullPath.length()-1;
                    boolean found = false;
                    while (i > 0 && !found) {
                        if (fullPath.charAt(i) == '/') found = true;
                        if (!found) i--;
                    }
                    fullPath = fullPath.substring(0, i+1);
                    // getFile keeps any query string, so the URL recorded in crawled matches the
                    // form in which it was queued.
                    String fullUrl = url.getProtocol() + "://" + url.getAuthority() + url.getFile();
                    hostUrl = url.getHost();
                    crawled.add(fullUrl);

                    setStatus("Searching in: " + fullUrl);
                    // The reader is closed however the page read ends.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null && !isCancelled()) {
                            matcher = linkPattern.matcher(line);
                            while (matcher.find()) {
                                // Drops the leading six characters, `href="`, and the closing
                                // quote. For `href="x.html"` this leaves "x.html".
                                String matchedUrl = matcher.group().substring(6, matcher.group().length()-1); /* Pull only url, without anything else */
                                searchForURLs(matchedUrl);
                            }
                            matcher = imagePattern.matcher(line);
                            while (matcher.find()) {
                                // Drops the leading five characters, `src="`, and the closing
                                // quote.
                                String matchedUrl = matcher.group().substring(5, matcher.group().length()-1);
                                searchForURLs(matchedUrl);
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    setStatus("Malformed URL Exception.");
                } catch (FileNotFoundException fnfe) {
                    setStatus("File not Found.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This line is reported after every page, including pages that failed to open.
                setStatus("Found " + newWebpages + " new webpages. " + webpages.size() + " webpages to crawl left.");
            }
            setStatus("Files downloaded: " + ECrawler.filesDownloaded);
            return null;
        }

    }

    /**
     * Builds the window and starts the spinner on the event thread, because Swing components must
     * be created there.
     */
    public ECrawler() {
        super();

        ECrawler.filesDownloaded = 0;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                drawGUI();
                // An initial task exists before Crawl is ever pressed, so pressing Stop first
                // cancels a task that never ran instead of dereferencing a null task.
                task = new CrawlTask(listModel, urlField.getText(), (String)extensionComboBox.getSelectedItem());
                task.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        if ("progress".equals(e.getPropertyName())) {
                            listModel.addElement(e.getNewValue());
                        }
                    }
                });
                // This must follow drawGUI, because the CrawlIcon constructor sets crawlLabel. The
                // thread then runs for as long as the program runs.
                crawlIcon = new CrawlIcon();
                crawlIcon.start();
            }
        });
    }

    private static String toFileName(String s) {
        return s.replace('/', '-').replace(':', '-');
    }

    public static void setStatus(String s) {
        // Called from the crawl's worker thread, so the label is set on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setText(s);
            }
        });
    }

    /**
     * Copies one URL into dir. It returns 0 after a copy, 2 if a file with that name already
     * exists, and -1 if the URL is malformed or the read or write fails. Each outcome also sets
     * the status text.
     */
    private static int downloadFile(String url, String dir) {
        URL file;
        try {
            file = new URL(url);
            // The whole URL is flattened into the file name, so files with the same name from
            // different paths are kept separate.
            String filename = dir + ECrawler.toFileName(url);
            File fileCheck = new File(filename);
            // Skipping existing names means a repeated link within a run is fetched only once.
            if (!fileCheck.exists()) {
                int oneChar, count = 0;
                // The streams are closed however the copy ends, and a copy that fails leaves no
                // partial file behind.
                try (InputStream is = file.openStream();
                        FileOutputStream fos = new FileOutputStream(filename);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        BufferedInputStream bis = new BufferedInputStream(is)) {
                    // Copies one byte at a time through buffered streams. count ends as the total
                    // number of bytes written.
                    while ((oneChar = bis.read()) != -1) {
                        bos.write(oneChar);
                        count++;
                    }
                } catch (IOException ioe) {
                    fileCheck.delete();
                    throw ioe;
                }
                /* returning success status */
                setStatus(count + " byte(s) copied.");
                ECrawler.filesDownloaded++;

                return 0;
            } else {
                setStatus("File already exists.");

                return 2;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            setStatus("Malformed URL Exception.");

            return -1;
        } catch (FileNotFoundException e) {
            setStatus("File not found.");

            return -1;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus("IO Exception.");

            return -1;
        }

    }

    /**
     * Creates every component and lays out the frame. The title and the URL and folder rows sit at
     * the top, the spinner label and buttons sit to the right, the result list fills the centre,
     * and the status bar is at the bottom. This method must run on the event thread before any
     * crawl starts.
     */
    public void drawGUI() {
        mainFrame = new JFrame("ECrawler");
        mainFrame.setMinimumSize(new Dimension(800, 600));
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // A suffix of "/" makes URLs that end in a slash count as files to download.
        String[] extensionStrings = {".html", ".php", ".pdf", ".jpg", ".png", ".gif", ".wmv", ".avi", ".swf", "/"};
        extensionComboBox = new JComboBox<String>(extensionStrings);
        extensionComboBox.setSelectedIndex(0);
        // The box is editable, so any typed suffix is used as the file extension.
        extensionComboBox.setEditable(true);
        extensionComboBox.addActionListener(this);
        extensionComboBox.setPreferredSize(new Dimension(80, 26));
        extensionComboBox.setMaximumRowCount(25);

        JLabel titleLabel = new JLabel("ECrawler");
        JLabel websiteLabel = new JLabel("Jordan Example");

        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        JLabel urlLabel = new JLabel("URL: ");
        urlLabel.setPreferredSize(new Dimension(45,20));

        JLabel folderLabel = new JLabel("Folder: ");
        folderLabel.setPreferredSize(new Dimension(45, 20));

        statusLabel = new JLabel(" ");
        statusLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        crawlLabel = new JLabel("_");

        urlField = new JTextField(50);
        urlField.setText("http://en.wikipedia.org/wiki/Main_Page");

        folderField = new JTextField(50);
        File folder = new File("files");
        folderField.setText(folder.getAbsolutePath());

        submitButton = new JButton("Crawl");
        submitButton.addActionListener(this);
        submitButton.setMaximumSize(new Dimension(Short.MAX_VALUE, 26));

        stopButton = new JButton("Stop");
        stopButton.addActionListener(this);
        stopButton.setMaximumSize(new Dimension(Short.MAX_VALUE, 26));

        browseButton = new JButton("Browse");
        browseButton.addActionListener(this);
        browseButton.setPreferredSize(new Dimension(80, 26));

        // The list is shown as yellow monospaced text on black. Entries are added only by
        // addToList.
        listModel = new DefaultListModel();
        list = new JList(listModel);
        list.setBackground(new Color(0, 0, 0));
        list.setForeground(Color.YELLOW);
        list.setFont(new Font("Courier New", Font.PLAIN, 12));
        JScrollPane scrollPane = new JScrollPane(list);

        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel scrollPanel = new JPanel();
        scrollPanel.setLayout(new BoxLayout(scrollPanel, BoxLayout.Y_AXIS));
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel centerPanel = new JPanel(new BorderLayout());

        JPanel urlPanel = new JPanel();
        urlPanel.setLayout(new BoxLayout(urlPanel, BoxLayout.X_AXIS));
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
        JPanel folderPanel = new JPanel();
        folderPanel.setLayout(new BoxLayout(folderPanel, BoxLayout.X_AXIS));
        JPanel topSplitPanel = new JPanel(new BorderLayout());

        topSplitPanel.add(topPanel, BorderLayout.CENTER);
        topSplitPanel.add(rightPanel, BorderLayout.EAST);

        topPanel.add(titleLabel);
        topPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        topPanel.add(urlPanel);
        topPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        topPanel.add(folderPanel);
        urlPanel.add(urlLabel);
        urlPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        urlPanel.add(urlField);
        urlPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        urlPanel.add(extensionComboBox);
        rightPanel.add(crawlLabel);
        rightPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        rightPanel.add(submitButton);
        rightPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        rightPanel.add(stopButton);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(topSplitPanel, BorderLayout.NORTH);
        centerPanel.add(scrollPanel);
        centerPanel.add(statusPanel, BorderLayout.SOUTH);
        statusPanel.add(statusLabel);
        statusPanel.add(Box.createHorizontalGlue());
        statusPanel.add(websiteLabel);
        statusPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        scrollPanel.add(scrollPane);
        folderPanel.add(folderLabel);
        folderPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        folderPanel.add(folderField);
        folderPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        folderPanel.add(browseButton);

        mainFrame.add(mainPanel);

        mainFrame.pack();
        mainFrame.setVisible(true);
    }

    public static void addToList(String s) {
        // The element is added and the list scrolled on the event thread, which the list model
        // needs. The size check covers an empty list.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                listModel.addElement(s);
                int lastIndex = list.getModel().getSize() - 1;
                if (lastIndex >= 0) {
                    list.ensureIndexIsVisible(lastIndex);
                }
            }
        });
    }

    public static void main(String[] args) {
        new ECrawler();
    }

    /**
     * Handles all three buttons. Events from the extension box match no branch and do nothing.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == submitButton) {
            /* SwingWorker is not reusable: create a new object for each run instead of calling "execute()" again */
            task = new CrawlTask(listModel, urlField.getText(), (String)extensionComboBox.getSelectedItem());
            task.execute();
            crawlIcon.setCrawling(true);
            submitButton.setEnabled(false);
            browseButton.setEnabled(false);
            urlField.setEnabled(false);
            folderField.setEnabled(false);
            extensionComboBox.setEnabled(false);
        } else if (e.getSource() == stopButton) {
            // cancel(true) also interrupts the worker thread. Crawl stays disabled until done()
            // runs and re-enables it.
            task.cancel(true);
            crawlIcon.setCrawling(false);
            browseButton.setEnabled(true);
            urlField.setEnabled(true);
            folderField.setEnabled(true);
            extensionComboBox.setEnabled(true);
        } else if (e.getSource() == browseButton) {
            // The chooser opens at the current folder text and accepts directories only. The field
            // changes only if the dialog is approved.
            JFileChooser fc = new JFileChooser(folderField.getText());
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnVal = fc.showDialog(mainFrame, "Set Download Folder");
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                folderField.setText(fc.getSelectedFile().getAbsolutePath());
            }
        }
    }

    /**
     * Background thread that animates crawlLabel every 100 ms while crawling is true. It reads
     * task on each tick to show how many URLs are still queued.
     */
    public class CrawlIcon extends Thread {

        /**
         * This field is volatile because it is written on the event thread and read both by this
         * thread and by the label updates it posts.
         */
        volatile boolean crawling;

        public CrawlIcon() {
            crawling = false;
            crawlLabel.setText("_");
        }

        /**
         * This has the same effect as setCrawling(false).
         */
        public void exit() {
            crawling = false;
        }

        public void setCrawling(boolean b) {
            crawling = b;
        }

        @Override
        public void run() {
            // Slashes and backslashes are repeated, so the seven stages make one turn with the
            // diagonal frames shown twice as long as the vertical frame.
            char[] crawlingAnimation = new char[7];
            int stage = 0;
            crawlingAnimation[0] = '|';
            crawlingAnimation[1] = '/';
            crawlingAnimation[2] = '/';
            crawlingAnimation[3] = '-';
            crawlingAnimation[4] = '-';
            crawlingAnimation[5] = '\\';
            crawlingAnimation[6] = '\\';
            while (true) {
                // While not crawling, the loop skips straight back without advancing the stage,
                // posting an update or sleeping.
                if (!crawling) continue;
                // The stage cycles from 0 to 6 and wraps back to 0 after 6.
                if (stage < (crawlingAnimation.length-1)) {
                    stage++;
                } else {
                    stage = 0;
                }
                // task is read on each tick, so the count follows whichever task the latest Crawl
                // press created. The label is set on the event thread, where Stop and done() turn
                // crawling off, so a tick queued before them does not cover their "_".
                final String text = task.getWebsitesLeft() + " " + crawlingAnimation[stage];
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (crawling) {
                            crawlLabel.setText(text);
                        }
                    }
                });
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }

    }

}
