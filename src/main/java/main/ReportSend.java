package main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * The shown report leaves the app: offered to other apps, or sent by e-mail to the address of the
 * entity settings through their SMTP server (SSL port and password).
 */
class ReportSend {

    /** The FileProvider of the manifest that serves the report files. */
    static String authority(Activity activity) {
        // Must equal the authority the manifest gives the report FileProvider, otherwise
        // getUriForFile throws IllegalArgumentException.
        return activity.getPackageName() + ".reports";
    }

    /**
     * ACTION_SEND with the PDF as a content URI the chosen app may read, the report's name as
     * the subject and its text.
     */
    static void share(Activity activity, String pdfPath, String name, String text) {
        // The PDF must lie under a path that provider is configured to serve.
        Uri uri = FileProvider.getUriForFile(activity, authority(activity), new File(pdfPath));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_SUBJECT, name);
        send.putExtra(Intent.EXTRA_TEXT, text);
        // Without this grant the receiving app cannot open the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.action_share)));
    }

    /**
     * Sends the PDF with the report's text on a worker thread; the outcome comes back as a toast
     * on the UI thread.
     */
    static void email(Activity activity, String pdfPath, String name, String text) {
        String address = DataCentre.settingRead("emailAddress").toString().trim();
        String smtp = DataCentre.settingRead("emailSMTP").toString().trim();
        String port = DataCentre.settingRead("emailSSLPort").toString().trim();
        // The password is not trimmed, since spaces may be part of it. It may also be empty; only
        // address, server and port are required.
        String password = DataCentre.settingRead("emailPass").toString();
        if (address.isEmpty() || smtp.isEmpty() || port.isEmpty()) {
            Toast.makeText(activity, R.string.EmailNoSettings, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.EmailSending, address), Toast.LENGTH_SHORT).show();
        Handler ui = new Handler(Looper.getMainLooper());
        // Network work on the main thread throws NetworkOnMainThreadException, and send can block
        // for up to the timeouts below.
        new Thread(() -> {
            String error = send(smtp, port, address, password, pdfPath, name, text);
            // Toasts must be shown on the UI thread, so the result is posted to the main looper.
            ui.post(() -> Toast.makeText(activity, error.isEmpty() ? activity.getString(R.string.EmailSent, address) :
                    activity.getString(R.string.EmailNotSent) + " " + error, Toast.LENGTH_LONG).show());
        }).start();
    }

    /** Returns "" once the server took the message, else the error. */
    static String send(String smtp, String port, String address, String password, String pdfPath, String name, String text) {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", smtp);
            props.put("mail.smtp.port", port);
            props.put("mail.smtp.auth", "true");
            // SSL from the first byte, so the port must be the server's SSL port (commonly 465),
            // not a STARTTLS one.
            props.put("mail.smtp.ssl.enable", "true");
            // Timeouts in milliseconds: 30 s to connect, 60 s for each read.
            props.put("mail.smtp.connectiontimeout", "30000");
            props.put("mail.smtp.timeout", "60000");
            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // The address also serves as the login name.
                    return new PasswordAuthentication(address, password);
                }
            });
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(address));
            // Sender and recipient are the same address, so the report is mailed to that mailbox.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(address));
            // UTF-8 keeps non-ASCII report names readable in the subject.
            message.setSubject(name, "UTF-8");
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8");
            MimeBodyPart pdf = new MimeBodyPart();
            pdf.attachFile(new File(pdfPath), "application/pdf", null);
            // The attachment is named after the report, not after the file on disk.
            pdf.setFileName(name + ".pdf");
            MimeMultipart content = new MimeMultipart();
            content.addBodyPart(body);
            content.addBodyPart(pdf);
            message.setContent(content);
            Transport.send(message);
            return "";
        } catch (Exception e) {
            // Every failure (connection, login, missing file) becomes text here, so the caller
            // never sees an exception.
            return e.toString();
        }
    }
}
