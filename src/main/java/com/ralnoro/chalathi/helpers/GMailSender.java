/*
 * Builds one MIME multipart message from attached files and a text body, and submits it over SMTP
 * with password authentication. Attachments go into a multipart that the instance owns, so
 * addAttachment calls must come before sendMail. sendMail then puts the text part in front of them
 * and sends the message.
 */
package com.ralnoro.chalathi.helpers;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail with attachments through SMTP, authenticated with the given user and password.
 * The server is Gmail's submission server unless the system properties mail.smtp.host,
 * mail.smtp.port and mail.smtp.starttls.enable name another.
 */
public class GMailSender {

    private final String mUser;
    private final String mPassword;
    /**
     * Shared by addAttachment and sendMail and never cleared, so one instance holds the parts of
     * one message.
     */
    private final Multipart mMultipart = new MimeMultipart();

    public GMailSender(String user, String password) {
        mUser = user;
        mPassword = password;
    }

    public void addAttachment(String filePath) throws IOException, MessagingException {
        MimeBodyPart attachment = new MimeBodyPart();
        attachment.attachFile(new File(filePath));
        mMultipart.addBodyPart(attachment);
    }

    /**
     * Sends the message and returns the text to show the user; a failure throws.
     */
    public String sendMail(String subject, String body, String sender, String recipients) throws MessagingException {
        Properties props = new Properties();
        // Each server setting is read from the system property of the same name, so a caller can
        // point the sender at another server, even one without TLS.
        props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        props.setProperty("mail.smtp.starttls.enable", System.getProperty("mail.smtp.starttls.enable", "true"));
        props.setProperty("mail.smtp.auth", "true");
        // A new session is made on every send; the authenticator hands over the stored user and
        // password when the server asks for a login.
        Session session = Session.getInstance(props, new javax.mail.Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(mUser, mPassword);
            }
        });

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // The recipients string may hold several comma-separated addresses; a malformed one throws
        // before anything is sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body);
        // Index 0 places the text ahead of every attachment already added, so a reader sees the
        // body first.
        mMultipart.addBodyPart(text, 0);
        message.setContent(mMultipart);
        Transport.send(message);
        return "Log journal sent to " + recipients;
    }
}
