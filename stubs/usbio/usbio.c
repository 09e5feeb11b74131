/*
 * Stand-in for the phone's libusbio.so and its USB OBEX device /dev/obex, the native side of
 * com.almero.lib.datamanager.USBio. open() connects to the Unix stream socket named by the
 * environment variable USBIO_DEVICE (the path that the code passes when it is unset), where the
 * PC side listens; read, write and close act on that socket.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/un.h>

#define CHUNK 65536

static int fd = -1;

JNIEXPORT jstring JNICALL Java_com_almero_lib_datamanager_USBio_open(JNIEnv *env, jobject obj, jstring msg)
{
	const char *given = (*env)->GetStringUTFChars(env, msg, NULL);
	const char *dev = getenv("USBIO_DEVICE");
	char text[160];
	struct sockaddr_un addr;
	int s;

	if (dev == NULL || *dev == 0)
		dev = given;
	memset(&addr, 0, sizeof(addr));
	addr.sun_family = AF_UNIX;
	strncpy(addr.sun_path, dev, sizeof(addr.sun_path) - 1);
	s = socket(AF_UNIX, SOCK_STREAM, 0);
	if (s >= 0 && connect(s, (struct sockaddr *)&addr, sizeof(addr)) != 0) {
		close(s);
		s = -1;
	}
	fd = s;
	snprintf(text, sizeof(text), "open %s = %d", addr.sun_path, s);
	(*env)->ReleaseStringUTFChars(env, msg, given);
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_almero_lib_datamanager_USBio_close(JNIEnv *env, jobject obj)
{
	int s = fd;

	fd = -1;
	if (s >= 0) {
		shutdown(s, SHUT_RDWR);
		close(s);
	}
	return (*env)->NewStringUTF(env, s >= 0 ? "close = 0" : "close = -1");
}

JNIEXPORT jint JNICALL Java_com_almero_lib_datamanager_USBio_write(JNIEnv *env, jobject obj, jbyteArray b, jint off, jint size)
{
	char buf[CHUNK];

	while (size > 0) {
		int n = size < CHUNK ? size : CHUNK, done = 0;
		(*env)->GetByteArrayRegion(env, b, off, n, (jbyte *)buf);
		while (done < n) {
			ssize_t w = fd < 0 ? -1 : send(fd, buf + done, n - done, MSG_NOSIGNAL);
			if (w <= 0)
				return -1;
			done += w;
		}
		off += n;
		size -= n;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_almero_lib_datamanager_USBio_read(JNIEnv *env, jobject obj, jbyteArray b, jint off, jint size)
{
	char buf[CHUNK];
	int s = fd;
	ssize_t n;

	if (s < 0)
		return -1;
	n = recv(s, buf, size < CHUNK ? size : CHUNK, 0);
	if (n <= 0)
		return -1;
	(*env)->SetByteArrayRegion(env, b, off, n, (jbyte *)buf);
	return n;
}
