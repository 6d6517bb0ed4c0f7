/*
 * Keeps accounts, folders, files, folder members, notifications, sessions and settings in
 * insertion-ordered maps, with ids built from an incrementing counter plus a random base-36
 * suffix. The public synchronized methods seed accounts, files, shared folders and settings or
 * read state back, while the package-level helpers walk folder parent links to build paths, find
 * trashed ancestors and inherited membership, and copy or delete whole subtrees. addUser gives
 * each account a root folder with no parent, which ends the upward walks in pathOf,
 * isFolderTrashed and membershipOf.
 */
package apiserver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the cloud API stand-in: its accounts, folders, files, folder members, notifications and
 * sessions, kept in memory. CloudApiServer locks it for each request.
 */
public final class CloudData {

    /** Space of an account (the plan the stand-in gives every account). */
    static final long TOTAL_SPACE = 15L * 1024 * 1024 * 1024;
    /** Largest file an account may upload. */
    static final long UPLOAD_SIZE_LIMIT = 2L * 1024 * 1024 * 1024;

    private static final SecureRandom random = new SecureRandom();

    private final AtomicLong ids = new AtomicLong(1000);

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Folder> folders = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    final Map<String, Notification> notifications = new LinkedHashMap<>();
    /** Session token -> session. */
    final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Server settings that GET settings hands out, by version name ("default" for all). */
    final Map<String, Map<String, String>> settings = new LinkedHashMap<>();

    static final class User {
        String id;
        String email;
        String password;
        String firstName;
        String lastName;
        String rootFolderId;
        boolean verified;
        String allowSearch = "enabled";
        long created;
        long lastLogin;
        byte[] picture;
        String pictureType;
        String resetToken;
        final List<String> referrals = new ArrayList<>();
        final Map<String, Boolean> pushDevices = new LinkedHashMap<>();
    }

    static final class Folder {
        String id;
        String name;
        String description;
        String parentId;
        String ownerId;
        long modified;
        String access = "private";
        String permissions = "read";
        String status = "normal";
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    static final class StoredFile {
        String id;
        String name;
        String parentId;
        String ownerId;
        String mimeType;
        String description;
        long modified;
        /** The size announced at upload; the data holds what has arrived. */
        long size;
        byte[] data = new byte[0];
        /** normal, incomplete (upload not finished) or trashed. */
        String status = "normal";
    }

    static final class Member {
        String id;
        String type = "email";
        String value;
        String permissions;
        String status = "pending";
        long created;
    }

    static final class Notification {
        String id;
        String userId;
        String type;
        String status = "new";
        String sender;
        long created;
        String title;
        String body;
        final List<String> fileIds = new ArrayList<>();
        final List<String> folderIds = new ArrayList<>();
    }

    static final class Session {
        String token;
        String secret;
        String userId;
    }

    String newId() {
        return Long.toString(ids.incrementAndGet(), 36) + Long.toString(random.nextInt(1 << 20), 36);
    }

    static String newSecret() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder text = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                text.append(String.format("%02x", b & 0xff));
            }
            return text.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds an account with its root folder. The caller checks that the e-mail is free. */
    public synchronized User addUser(String email, String password, String firstName, String lastName) {
        User user = new User();
        user.id = newId();
        user.email = email;
        user.password = password;
        user.firstName = firstName;
        user.lastName = lastName;
        user.created = System.currentTimeMillis();
        Folder root = new Folder();
        root.id = newId();
        root.name = "";
        root.ownerId = user.id;
        root.modified = user.created;
        folders.put(root.id, root);
        user.rootFolderId = root.id;
        users.put(user.id, user);
        return user;
    }

    /** Puts a file into the root folder of the account with the e-mail address; returns its id. */
    public synchronized String addFile(String email, String name, byte[] content) {
        return addFileToFolder(findUserByEmail(email).rootFolderId, name, content);
    }

    /** Puts a file of the folder's owner into the folder; returns its id. */
    public synchronized String addFileToFolder(String folderId, String name, byte[] content) {
        StoredFile file = new StoredFile();
        file.id = newId();
        file.name = name;
        file.parentId = folderId;
        file.ownerId = folders.get(folderId).ownerId;
        file.mimeType = CloudApiServer.mimeType(name);
        file.modified = System.currentTimeMillis();
        file.size = content.length;
        file.data = content;
        files.put(file.id, file);
        return file.id;
    }

    /** Shares a new folder of the owner's root folder with another address; returns the folder's id. */
    public synchronized String addSharedFolder(String ownerEmail, String name, String memberEmail, String permissions) {
        User owner = findUserByEmail(ownerEmail);
        Folder folder = new Folder();
        folder.id = newId();
        folder.name = name;
        folder.parentId = owner.rootFolderId;
        folder.ownerId = owner.id;
        folder.modified = System.currentTimeMillis();
        folders.put(folder.id, folder);
        Member member = new Member();
        member.id = newId();
        member.value = memberEmail;
        member.permissions = permissions;
        member.created = folder.modified;
        folder.members.put(member.id, member);
        return folder.id;
    }

    /** Sets a server setting that GET settings hands out for the version ("default" for every version). */
    public synchronized void putSetting(String version, String key, String value) {
        settings.computeIfAbsent(version, name -> new LinkedHashMap<>()).put(key, value);
    }

    /** The push subscription of the account's device (PUT user/pushSubscription/on or off), or null when none was sent. */
    public synchronized Boolean pushSubscription(String email, String deviceId) {
        User user = findUserByEmail(email);
        return user == null ? null : user.pushDevices.get(deviceId);
    }

    /** True when an account uses the e-mail address. */
    public synchronized boolean hasAccount(String email) {
        return findUserByEmail(email) != null;
    }

    User findUserByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    Session newSession(User user) {
        Session session = new Session();
        session.token = newSecret();
        session.secret = newSecret();
        session.userId = user.id;
        sessions.put(session.token, session);
        user.lastLogin = System.currentTimeMillis();
        return session;
    }

    /** Space taken by the user's files, trashed ones included. */
    long usedSpace(String userId) {
        long used = 0;
        for (StoredFile file : files.values()) {
            if (userId.equals(file.ownerId)) {
                used += file.size;
            }
        }
        return used;
    }

    /** True when the folder or one of its parents is trashed. */
    boolean isFolderTrashed(String folderId) {
        for (Folder folder = folders.get(folderId); folder != null; folder = folders.get(folder.parentId)) {
            if ("trashed".equals(folder.status)) {
                return true;
            }
        }
        return false;
    }

    /** The member entry of the user in the folder or its nearest shared parent, or null. */
    Member membershipOf(User user, String folderId) {
        for (Folder folder = folders.get(folderId); folder != null; folder = folders.get(folder.parentId)) {
            for (Member member : folder.members.values()) {
                if (member.value.equalsIgnoreCase(user.email)) {
                    return member;
                }
            }
        }
        return null;
    }

    /** "/a/b" for a folder under the root; "/" for the root. */
    String pathOf(String folderId) {
        StringBuilder path = new StringBuilder();
        for (Folder folder = folders.get(folderId); folder != null && folder.parentId != null; folder = folders.get(folder.parentId)) {
            path.insert(0, "/" + folder.name);
        }
        return path.length() == 0 ? "/" : path.toString();
    }

    List<Folder> childFolders(String parentId) {
        List<Folder> result = new ArrayList<>();
        for (Folder folder : folders.values()) {
            if (parentId.equals(folder.parentId) && !"trashed".equals(folder.status)) {
                result.add(folder);
            }
        }
        return result;
    }

    List<StoredFile> childFiles(String parentId) {
        List<StoredFile> result = new ArrayList<>();
        for (StoredFile file : files.values()) {
            if (parentId.equals(file.parentId) && "normal".equals(file.status)) {
                result.add(file);
            }
        }
        return result;
    }

    boolean nameTaken(String parentId, String name, String exceptId) {
        for (Folder folder : childFolders(parentId)) {
            if (folder.name.equalsIgnoreCase(name) && !folder.id.equals(exceptId)) {
                return true;
            }
        }
        for (StoredFile file : childFiles(parentId)) {
            if (file.name.equalsIgnoreCase(name) && !file.id.equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    void deleteFolder(Folder folder) {
        for (StoredFile file : new ArrayList<>(files.values())) {
            if (folder.id.equals(file.parentId)) {
                files.remove(file.id);
            }
        }
        for (Folder child : new ArrayList<>(folders.values())) {
            if (folder.id.equals(child.parentId)) {
                deleteFolder(child);
            }
        }
        folders.remove(folder.id);
    }

    Folder copyFolder(Folder source, String targetId, String name, String ownerId) {
        Folder copy = new Folder();
        copy.id = newId();
        copy.name = name;
        copy.description = source.description;
        copy.parentId = targetId;
        copy.ownerId = ownerId;
        copy.modified = System.currentTimeMillis();
        folders.put(copy.id, copy);
        for (StoredFile file : childFiles(source.id)) {
            copyFile(file, copy.id, file.name, ownerId);
        }
        for (Folder child : childFolders(source.id)) {
            copyFolder(child, copy.id, child.name, ownerId);
        }
        return copy;
    }

    StoredFile copyFile(StoredFile source, String targetId, String name, String ownerId) {
        StoredFile copy = new StoredFile();
        copy.id = newId();
        copy.name = name;
        copy.parentId = targetId;
        copy.ownerId = ownerId;
        copy.mimeType = source.mimeType;
        copy.description = source.description;
        copy.modified = System.currentTimeMillis();
        copy.size = source.size;
        copy.data = source.data;
        files.put(copy.id, copy);
        return copy;
    }

    Notification notify(User to, String type, String sender, String title, String body) {
        Notification notification = new Notification();
        notification.id = newId();
        notification.userId = to.id;
        notification.type = type;
        notification.sender = sender;
        notification.created = System.currentTimeMillis();
        notification.title = title;
        notification.body = body;
        notifications.put(notification.id, notification);
        return notification;
    }
}
