package fr.callalin.mri.service;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.files.FileInformation;
import fr.callalin.mri.service.imageDatabase.UserService;
import fr.callalin.mri.service.transfer.UploadRequestService;
import fr.callalin.mri.service.transfer.UploadService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.naming.InitialContext;

import org.richfaces.model.TreeNode;

/**
 * The web application started by bin/start.sh, reached as its clients reach it: remote interfaces
 * looked up by name over IIOP. Tests run in target/, where the fileserver root is "fileserver".
 */
public class Deployed {
	public static final File FILESERVER = new File("fileserver");
	private static InitialContext context;

	public static <T> T lookup(Class<T> service) throws Exception {
		if (context == null) {
			Properties properties = new Properties();
			properties.setProperty("org.omg.CORBA.ORBInitialHost", "localhost");
			properties.setProperty("org.omg.CORBA.ORBInitialPort", "3700");
			context = new InitialContext(properties);
		}
		return service.cast(context.lookup(service.getName()));
	}

	/** The user, created with its login as password unless it exists (bin/users.ldif has alice and bob). */
	public static User user(String login) throws Exception {
		UserService users = lookup(UserService.class);
		if (!users.getAllUserNames().contains(login))
			users.createUser(login, login, false);
		return users.getUserFor(login);
	}

	/** Writes a small gray image whose pixels count up. */
	public static File image(String name, String format) throws Exception {
		BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_BYTE_GRAY);
		for (int i = 0; i < 24 * 16; i++)
			image.getRaster().setSample(i % 24, i / 24, 0, i % 256);
		File file = new File("it-data", name);
		file.getParentFile().mkdirs();
		ImageIO.write(image, format, file);
		return file;
	}

	/** Uploads the file as the upload client and daemon do; gives the request id. */
	public static long upload(File file, String login, String virtualFolder) throws Exception {
		UploadService uploads = lookup(UploadService.class);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		long id = lookup(UploadRequestService.class).requestUpload(login, "it-host", file.getAbsolutePath(),
				virtualFolder, new FileInformation(file.getAbsolutePath()).getCRC32Checksum(), file.length(), now, now);
		byte[] data = Files.readAllBytes(file.toPath());
		for (int position = 0; position < data.length; position += 100)
			uploads.uploadNextChunk(id, Arrays.copyOfRange(data, position, position + 100));
		uploads.finishUpload(id);
		return id;
	}

	/** The item at the path ("folder/name") in the user's login folder, or null. */
	public static FilesystemItem item(String login, String path) throws Exception {
		VirtualFileSystemService files = lookup(VirtualFileSystemService.class);
		FilesystemItem item = files.initializeLoginFolder(login);
		for (String part : path.split("/")) {
			FilesystemItem parent = item;
			for (TreeNode<FilesystemItem> child : files.getChildrenOf(parent))
				if (child.getData().getName().equals(part))
					item = child.getData();
			if (item == parent)
				return null;
		}
		return item;
	}

	/** The file entity uploaded to the folder, with its file reference. */
	public static FileEntity uploaded(File file, String login, String folder) throws Exception {
		upload(file, login, "/home/" + login + "/" + folder);
		return lookup(VirtualFileSystemService.class).getFileEntity(item(login, folder + "/" + file.getName()).getId());
	}

	/**
	 * Writes an action of the file reference's history as the program that makes them (outside this
	 * one) does: the action, its operation and the item id of its parent file (0 for none).
	 */
	public static void action(long reference, String operationName, String name, long parent) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/imageDatabase", "imagedb", "imagedb")) {
			PreparedStatement operation = connection.prepareStatement("INSERT INTO cicero_operation (name) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
			operation.setString(1, operationName);
			operation.executeUpdate();
			ResultSet key = operation.getGeneratedKeys();
			key.next();
			PreparedStatement action = connection.prepareStatement(
					"INSERT INTO cicero_action (name, dateAction, id_operation, idfilereference, idfilereferencePere) VALUES (?, ?, ?, ?, ?)");
			action.setString(1, name);
			action.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			action.setLong(3, key.getLong(1));
			action.setLong(4, reference);
			action.setLong(5, parent);
			action.executeUpdate();
		}
	}
}
