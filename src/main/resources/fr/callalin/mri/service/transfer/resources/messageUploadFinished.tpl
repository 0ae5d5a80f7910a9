Hello,

All the files you asked the upload client to send to the image database have arrived.
They are in your folders of the image database, where their thumbnails and metadata
are made in the next minutes.

Files whose upload failed are listed in the upload client with the reason.

This message was sent automatically; please do not answer it.
