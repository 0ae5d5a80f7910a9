/*
 * Message-driven listener that handles each object message carrying a FileEntity. It creates the
 * big thumbnail from the original image, then derives the medium and small thumbnails from that
 * big file. The order matters: the two later calls read the big thumbnail, reaching it by swapping
 * "big" in its web path. If the big one was not written, they produce nothing.
 */
package fr.callalin.mri.service.images.thumbnail;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.cicero.thumbnails.ThumbnailFilesystemItem;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.util.logging.Logger;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJB;
import javax.ejb.MessageDriven;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

@MessageDriven(name = "thumbnailCreator", mappedName = "jms/topic/createThumbnails", activationConfig = {
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue") })
public class ThumbnailsCreator implements MessageListener {
	private Logger logger = LoggingUtil.getLoggerFor(this);
	@EJB
	private CiceroThumbnailService ciceroThumbnailService;

	public void onMessage(Message msg) {
		logger.info("Message receive");
		ObjectMessage om;
		// Messages of any other type are ignored.
		if (msg instanceof ObjectMessage) {
			om = (ObjectMessage) msg;
			try {
				FileEntity entity = (FileEntity) om.getObject();
				ThumbnailFilesystemItem thumbnailFilesystemItem = ciceroThumbnailService.createThumbnail(entity.getWrapper(),ThumbnailFilesystemItem.ThumbnailSize.BIG);
				ciceroThumbnailService.createThumbnail(thumbnailFilesystemItem.getThumbnailPath(),ThumbnailFilesystemItem.ThumbnailSize.MEDIUM);
				ciceroThumbnailService.createThumbnail(thumbnailFilesystemItem.getThumbnailPath(),ThumbnailFilesystemItem.ThumbnailSize.SMALL);
			} catch (JMSException e) {
				logger.info(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
	}

}
