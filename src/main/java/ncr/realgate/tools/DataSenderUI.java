/*
 * Swing tool that sends one HTTP GET or POST per click to a URL assembled from the address, port
 * and application fields, and shows the response. createBaseWindow lays out the fields and toggle
 * buttons, then restores the last saved settings. The toggles keep the method, the POST
 * compression and the pack mode in reqType, zipType and chgType, which urlRequest and its helpers
 * read. urlRequest builds the URL, writes the body through setStreamFromText, decodes the reply
 * through getTextFromStream and reports the elapsed time. Closing the window saves the fields to
 * user preferences before the process exits.
 */
package ncr.realgate.tools;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.prefs.Preferences;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import ncr.realgate.util.HexDump;
import ncr.realgate.util.Nibble;

/**
 * WEBサーバ通信試験用GUIツール。
 */
public class DataSenderUI {
    
    /**
     * Help text shown in the response area until the first request replaces it.
     */
    private static final String USAGE
        = "送信データを↑に書いて下さい。\n"
        + "GETの場合は？以降の文字列、POSTの場合は適当なでデータを指定します。\n"
        + "アドレスやポート番号アプリケーションは必要に応じて変更して下さい。\n"
        + "メソッドや圧縮方法(POSTのみ)は、右上のボタンを押す事でトグル変化します。\n"
        + "RealGateのServletへのデータ送信時は、POST / gzip を利用して下さい。\n"
        + "\n"
        + "データpack機能用(POSTのみ)のボタン追加しました。(2007/06/19)\n"
        + "送信時のみpackは[pack]、受信データもpackで表示unpackは[pack2]、\n"
        + "unpackで更に整形して表示する場合は[pack3]を選択下さい。";

    private JFrame base_fr;
    private JTextField adr_txt, prt_txt, apl_txt;
    private JTextField cst_txt, enc_txt, tim_txt; // charset, encoding and time display
    private JTextArea req_txt, rsp_txt;
    private JButton go_btn, req_btn, zip_btn, chg_btn;
    /**
     * Current toggle states; null until restoreSetting runs, so the buttons are created without a
     * label and get their text there.
     */
    private String reqType, zipType, chgType;
    private JFileChooser file_ch;

    void createBaseWindow() {

        this.base_fr = new JFrame("Tx Sender");
        base_fr.setSize(640, 480);
        // Null layout: every component is placed by the absolute setBounds coordinates below,
        // sized for the 640x480 frame.
        base_fr.getContentPane().setLayout(null);
        // The default close does nothing, so closing goes through wdCloseAction, which saves
        // settings before exiting.
        base_fr.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        base_fr.addWindowListener(new wdCloseAction());
        
        // Line 1
        JLabel lb1 = new JLabel(" ADDRESS");
        lb1.setBackground(Color.YELLOW);
        lb1.setBounds(40, 20, 80, 25);
        base_fr.getContentPane().add(lb1);

        adr_txt = new JTextField();
        adr_txt.setBounds(120, 20, 240, 25);
        base_fr.getContentPane().add(adr_txt);

        JLabel lb2 = new JLabel(" PORT");
        lb2.setBounds(360, 20, 80, 25);
        base_fr.getContentPane().add(lb2);

        prt_txt = new JTextField();
        prt_txt.setBounds(440, 20, 80, 25);
        base_fr.getContentPane().add(prt_txt);


        // Line 2
        JLabel lb3 = new JLabel(" APPL");
        lb3.setBounds(40, 50, 80, 25);
        base_fr.getContentPane().add(lb3);
        
        apl_txt = new JTextField();
        apl_txt.setBounds(120, 50, 240, 25);
        base_fr.getContentPane().add(apl_txt);


        // status fields at the bottom
        cst_txt = new JTextField();
        cst_txt.setBounds(40, 410, 80, 20);
        cst_txt.setEditable(false);
        cst_txt.setBorder(new EmptyBorder(cst_txt.getInsets()));
        base_fr.getContentPane().add(cst_txt);

        enc_txt = new JTextField();
        enc_txt.setBounds(120, 410, 80, 20);
        enc_txt.setEditable(false);
        enc_txt.setBorder(new EmptyBorder(enc_txt.getInsets()));
        base_fr.getContentPane().add(enc_txt);

        tim_txt = new JTextField();
        tim_txt.setBounds(520, 410, 80, 20);
        tim_txt.setEditable(false);
        tim_txt.setBorder(new EmptyBorder(tim_txt.getInsets()));
        base_fr.getContentPane().add(tim_txt);


        // request area
        req_txt = new JTextArea();
        req_txt.setLineWrap(true);
        JScrollPane sc1 = new JScrollPane(req_txt);
        sc1.setBounds(40, 80, 560, 160);
        base_fr.getContentPane().add(sc1);
        // Right-clicking the request area loads a local file into it.
        req_txt.addMouseListener(new reqTextRightClickAction());

        // response area
        rsp_txt = new JTextArea(USAGE);
        rsp_txt.setLineWrap(true);
        JScrollPane sc2 = new JScrollPane(rsp_txt);
        sc2.setBounds(40, 250, 560, 160);
        base_fr.getContentPane().add(sc2);
 
        go_btn = new JButton("GO!");
        go_btn.setBounds(270, 420, 100, 25);
        base_fr.getContentPane().add(go_btn);
        go_btn.addActionListener(new goClickAction());

        req_btn = new JButton(reqType);
        req_btn.setBounds(360, 50, 80, 25);
        base_fr.getContentPane().add(req_btn);
        req_btn.addActionListener(new reqClickAction());

        zip_btn = new JButton(zipType);
        zip_btn.setBounds(440, 50, 80, 25);
        base_fr.getContentPane().add(zip_btn);
        zip_btn.addActionListener(new zipClickAction());

        chg_btn = new JButton(chgType);
        chg_btn.setBounds(520, 50, 80, 25);
        base_fr.getContentPane().add(chg_btn);
        chg_btn.addActionListener(new chgClickAction());

        file_ch = new JFileChooser();

        // Must run after the toggle buttons exist, since it sets their labels along with the
        // toggle fields.
        this.restoreSetting();
        base_fr.show();
    }

    class wdCloseAction extends WindowAdapter {
        public void windowClosing(WindowEvent ev) {
            saveSetting();
            System.exit(0);
        }
    }
    

    class reqTextRightClickAction extends MouseAdapter {
        public void mouseClicked(MouseEvent ev) {
            if(ev.getButton() == MouseEvent.BUTTON3) {
                // for local file load...
                int rc = file_ch.showOpenDialog(base_fr);
                if(rc == JFileChooser.APPROVE_OPTION) {
                    req_txt.setText(readFile(file_ch.getSelectedFile()));
                }
            }
        }
        
        private String readFile(File fl) {
            try {
                // Capacity is only a size hint from the file length; readLine drops line
                // terminators and each line gets one newline, so CRLF files come back with LF only
                // and a non-empty file ends in a newline.
                StringBuffer sb = new StringBuffer((int)fl.length());
                BufferedReader br = new BufferedReader(
                                        new FileReader(fl));
                while(true) {
                    String s = br.readLine();
                    if(s == null) {
                        break;
                    }
                    sb.append(s).append("\n");
                }
                return sb.toString();
            } catch(Exception ex) {
                // nothing to do...
            }
            // Any read error leaves the request area empty rather than reporting it.
            return "";
        }
    }

    class goClickAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            // Status fields are cleared first so values from an earlier request do not remain when
            // this one fails.
            cst_txt.setText("");
            enc_txt.setText("");
            tim_txt.setText("");
            urlRequest();
        }
    }

    class reqClickAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            if(reqType.equals("POST")) {
                reqType = "GET";
            } else if(reqType.equals("GET")) {
                reqType = "POST";
            }
            req_btn.setText(reqType);
        }
    }

    class zipClickAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            // Cycles gzip, deflate, none; as with the other toggles, a value outside the cycle,
            // such as an edited preference, stays as it is.
            if(zipType.equals("gzip")) {
                zipType = "deflate";
            } else if(zipType.equals("deflate")) {
                zipType = "none";
            } else if(zipType.equals("none")) {
                zipType = "gzip";
            }
            zip_btn.setText(zipType);
        }
    }

    class chgClickAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            // Cycles none, pack, pack2, pack3: pack affects only the request body, pack2 also
            // shows the reply through Nibble, pack3 shows a hex dump.
            if(chgType.equals("none")) {
                chgType = "pack";
            } else if(chgType.equals("pack")) {
                chgType = "pack2";
            } else if(chgType.equals("pack2")) {
                chgType = "pack3";
            } else if(chgType.equals("pack3")) {
                chgType = "none";
            }
            chg_btn.setText(chgType);
        }
    }

    void urlRequest() {
        HttpURLConnection con = null;
        String urls = adr_txt.getText();
            
        // Only an empty address is rejected; other malformed input surfaces as an exception from
        // the URL constructor or connect below.
        if(urls.length() < 1) {
            rsp_txt.setText("maybe illegal URL is set.");
            return;
        }
        
        if(0 < prt_txt.getText().length()) {
            urls = new StringBuffer().append(urls)
                            .append(":").append(prt_txt.getText()).toString();
        }
        urls = new StringBuffer().append(urls)
                        .append("/").append(apl_txt.getText()).toString();
        
        // GET bodies are appended to the query string as typed; POST bodies are written to the
        // connection instead.
        if(reqType.equals("GET") && req_txt.getText().trim().length() != 0) {
            urls = new StringBuffer().append(urls)
                    .append("?").append(req_txt.getText()).toString();
        }
        
        try {
            URL url = new URL(new StringBuffer().append("http://")
                                            .append(urls).toString());
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod(reqType);
            // Both compressions are advertised so the server may encode the reply;
            // getTextFromStream undoes either one.
            con.setRequestProperty("Accept-Encoding", "gzip, deflate");
            if(reqType.equals("POST")) {
                con.setRequestProperty("Content-Type", getMIMEType());
                // setDoOutput must be set before connect for getOutputStream to be usable.
                con.setDoOutput(true);
            }
            // The time covers connecting, sending the body and reading the whole reply.
            long l = System.currentTimeMillis();
            con.connect();
            setStreamFromText(con);
            getTextFromStream(con);
            tim_txt.setText(
                    new StringBuffer().append(System.currentTimeMillis() - l)
                    .append("ms").toString());
        } catch(Exception ex) {
            ex.printStackTrace();
            // Any failure, including an error status that makes getInputStream throw, is shown as
            // exception text in the response area.
            rsp_txt.setText(ex.toString());
        } finally {
            if(con != null) {
                // disconnect runs on success and failure alike, releasing the connection.
                con.disconnect();
            }
        }
    }

    /**
     * Maps the compression toggle to the Content-Type sent with POST; none and any other value
     * fall through to the last type.
     */
    String getMIMEType() {
        if(zipType.equals("gzip")) {
            return "application/x-armis-zipped";   
        } else if(zipType.equals("deflate")) {
            return "application/x-armis-deflated";
        }
        return "application/x-armis-xml";
    }

    void setStreamFromText(HttpURLConnection con) throws Exception {
        if(!reqType.equals("POST")) { return; }
        OutputStream os;
        if(zipType.equals("gzip")) {
            os = new GZIPOutputStream((con.getOutputStream()));
        } else if(zipType.equals("deflate")) {
            // nowrap true gives raw deflate data with no zlib header or checksum, matching the
            // Inflater(true) used for replies.
            Deflater def = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            os = new DeflaterOutputStream(con.getOutputStream(), def);
        } else {
            os = con.getOutputStream();
        }

        if(chgType.equals("none")) {
            os.write(req_txt.getText().getBytes("Windows-31J"));
        } else if(chgType.substring(0, 4).equals("pack")) {
            String s = req_txt.getText().trim();
            // Odd-length input gets a trailing 0 before Nibble.toBytes, e.g. ABC becomes ABC0.
            if((s.length() % 2) == 1) {
                s = new StringBuffer().append(s).append("0").toString();
            }
            byte[] bytes = Nibble.toBytes(s);
            os.write(bytes);
        }
        os.flush();
        // close is needed, not just flush: it finishes the gzip or deflate stream, writing the
        // trailing compressed data.
        os.close();
    }


    void getTextFromStream(HttpURLConnection con) throws Exception {
        InputStream is;
        String encoding = con.getContentEncoding();
        // Without Content-Encoding the body is read as it is and the encoding field stays blank.
        if(encoding == null) {
            is = con.getInputStream();
        } else {
            if(encoding.toLowerCase().equals("gzip")) {
                is = new GZIPInputStream(con.getInputStream());
            } else if(encoding.toLowerCase().equals("deflate")) {
                Inflater inf = new Inflater(true);
                is = new InflaterInputStream(con.getInputStream(), inf);
            } else {
                is = con.getInputStream();
            }
            enc_txt.setText(encoding);
        }
        
        // Reads in 512-byte chunks until read returns 0 or -1, collecting the whole body in
        // memory.
        byte[] rb = new byte[0x200];
        int len;
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        while(0 < (len = is.read(rb))) {
            ba.write(rb, 0, len);
        }

        // The Content-Type header comes first; only when it yields no usable charset is the body,
        // decoded with the platform default, searched for a charset declaration.
        String charset = getCharset(con);
        if(charset == null) {
            charset = getCharsetFromData(new String(ba.toByteArray()));
        }
        // pack2 and pack3 ignore the charset and show the raw bytes through Nibble or HexDump,
        // putting the mode name in the status field instead.
        if(chgType.equals("pack2")) {
            rsp_txt.setText(Nibble.toString(ba.toByteArray()));
            cst_txt.setText("unpack");
        } else if(chgType.equals("pack3")) {
            rsp_txt.setText(HexDump.dump(ba.toByteArray(), "受信DATA"));
            cst_txt.setText("hex dump");
        } else if(charset != null) {
            rsp_txt.setText(new String(ba.toByteArray(), charset));
            cst_txt.setText(charset);
        } else {
            // With no charset found, the platform default is used and the charset field stays
            // empty.
            rsp_txt.setText(new String(ba.toByteArray()));
        }
    }

    String getCharset(HttpURLConnection con) {
        String cs = con.getContentType();
        try {
            // Takes whatever follows the last '=': text/html; charset=UTF-8 gives UTF-8, while
            // text/html with no '=' gives the whole string, which then fails the check.
            cs = cs.substring(cs.lastIndexOf("=") + 1);
            // getBytes throws for an unknown charset name, so this validates cs; that exception
            // and the one from a missing header both return null.
            cs.getBytes(cs);
        } catch(Exception ex) {
            return null;
        }
        return cs;
    }
    
    String getCharsetFromData(String txt) {
        try {
            // Finds charset= in any letter case and takes the text up to the next double quote, so
            // charset=Shift_JIS"> yields Shift_JIS; with no match indexOf returns -1, substring
            // throws and the method returns null.
            String cs = txt.substring(txt.toLowerCase().indexOf("charset="));
            cs = cs.substring(cs.indexOf("=") + 1, cs.indexOf("\""));
            cs.getBytes(cs);
            return cs;
        } catch(Exception ex) {
            return null;
        }
    }

    void saveSetting() {
        Preferences pf = getPreferences();
        pf.put("address", adr_txt.getText());
        pf.put("port", prt_txt.getText());
        pf.put("application", apl_txt.getText());
        // The request text is stored too, so it comes back on the next start, when it fits in a
        // preference value.
        if (req_txt.getText().length() <= Preferences.MAX_VALUE_LENGTH)
            pf.put("request", req_txt.getText());
        pf.put("method", reqType);
        pf.put("encoding", zipType);
        pf.put("exchange", chgType);
    }

    /**
     * Defaults apply on first run or when a key is missing; stored toggle values are taken as they
     * are.
     */
    void restoreSetting() {
        Preferences pf = getPreferences();
        adr_txt.setText(pf.get("address", "www.asahi.com"));
        prt_txt.setText(pf.get("port", "80"));
        apl_txt.setText(pf.get("application", "home.html"));
        req_txt.setText(pf.get("request", ""));
        reqType = pf.get("method", "GET");
        req_btn.setText(reqType);
        zipType = pf.get("encoding", "none");
        zip_btn.setText(zipType);
        chgType = pf.get("exchange", "none");
        chg_btn.setText(chgType);       
    }
    
    /**
     * The node path is tools/ plus the simple class name, e.g. ncr.realgate.tools.DataSenderUI
     * gives tools/DataSenderUI under the user root.
     */
    Preferences getPreferences() {
        String klass = this.getClass().getName();
        klass = klass.substring(klass.lastIndexOf(".") + 1);
        return Preferences.userRoot().node("tools").node(klass);
    }

    /**
     * Builds the window on the main thread; all later work happens in the Swing listeners.
     */
    public static void main(String[] args) {
        DataSenderUI sender = new DataSenderUI();
        sender.createBaseWindow();
    }
}
