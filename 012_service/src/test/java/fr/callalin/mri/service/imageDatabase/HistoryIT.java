package fr.callalin.mri.service.imageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.history.CiceroAction;
import fr.callalin.mri.cicero.imageDatabase.history.CiceroActionCommentary;
import fr.callalin.mri.service.Deployed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.Test;

public class HistoryIT {

	@Test
	public void commentariesOfAnActionAreAddedChangedAndDeleted() throws Exception {
		Deployed.user("bob");
		long reference = Deployed.uploaded(Deployed.image("history.png", "png"), "bob", "history" + System.nanoTime()).getFileReference().getId();
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/imageDatabase", "imagedb", "imagedb")) {
			PreparedStatement operation = connection.prepareStatement("INSERT INTO cicero_operation (name) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
			operation.setString(1, "upload");
			operation.executeUpdate();
			ResultSet key = operation.getGeneratedKeys();
			key.next();
			PreparedStatement action = connection.prepareStatement(
					"INSERT INTO cicero_action (name, dateAction, id_operation, idfilereference, idfilereferencePere) VALUES (?, ?, ?, ?, ?)");
			action.setString(1, "uploaded");
			action.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			action.setLong(3, key.getLong(1));
			action.setLong(4, reference);
			action.setLong(5, 0);
			action.executeUpdate();
		}
		HistoryService history = Deployed.lookup(HistoryService.class);
		CiceroAction uploaded = history.getActionFromFileReference(reference).get(0);
		assertEquals("uploaded", uploaded.getName());

		history.addCommentary("note", " ", uploaded);
		CiceroActionCommentary note = history.getCiceroActionCommentaryFromCiceroAction(uploaded).get(0);
		note.setName("checked");
		history.modifyCommentary(note);
		assertEquals("checked", history.getCiceroActionCommentaryFromCiceroAction(uploaded).get(0).getName());
		history.deleteComment(note);
		assertTrue(history.getCiceroActionCommentaryFromCiceroAction(uploaded).isEmpty());
		history.deleteAction(uploaded);
		assertTrue(history.getActionFromFileReference(reference).isEmpty());
	}
}
