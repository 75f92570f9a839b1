/*
 * Stand-in for libUniTask's native library (the maker's, which can't be had): only the natives
 * that Setting calls. Submit sends the UniMSG text to host:port over TCP, closes its sending
 * side and returns the whole reply ("" when it can't connect).
 */
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <stdio.h>
#include <netdb.h>
#include <sys/socket.h>
#include "net_jaldanix_AthenaTool_libUniTask.h"

JNIEXPORT void JNICALL Java_net_jaldanix_AthenaTool_libUniTask_CreateUniTask(JNIEnv *env, jobject self, jint type)
{
}

JNIEXPORT void JNICALL Java_net_jaldanix_AthenaTool_libUniTask_ReleaseUniTask(JNIEnv *env, jobject self)
{
}

static int Connect(const char *host, int port)
{
	struct addrinfo hints, *res, *p;
	char service[16];
	int fd = -1;

	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof(service), "%d", port);
	if (getaddrinfo(host, service, &hints, &res) != 0)
		return -1;
	for (p = res; p != NULL; p = p->ai_next) {
		fd = socket(p->ai_family, p->ai_socktype, p->ai_protocol);
		if (fd < 0)
			continue;
		if (connect(fd, p->ai_addr, p->ai_addrlen) == 0)
			break;
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

JNIEXPORT jstring JNICALL Java_net_jaldanix_AthenaTool_libUniTask_Submit(JNIEnv *env, jobject self, jstring jHost, jstring jMsg, jint port)
{
	const char *host = (*env)->GetStringUTFChars(env, jHost, NULL);
	const char *msg = (*env)->GetStringUTFChars(env, jMsg, NULL);
	size_t len = 0, cap = 4096, sent = 0, total = strlen(msg);
	char *reply = malloc(cap + 1);
	ssize_t n;
	int fd = Connect(host, port);
	jstring ret;

	if (fd >= 0) {
		while (sent < total && (n = write(fd, msg + sent, total - sent)) > 0)
			sent += n;
		shutdown(fd, SHUT_WR);
		while ((n = read(fd, reply + len, cap - len)) > 0) {
			len += n;
			if (len == cap)
				reply = realloc(reply, (cap *= 2) + 1);
		}
		close(fd);
	}
	reply[len] = '\0';
	ret = (*env)->NewStringUTF(env, reply);
	free(reply);
	(*env)->ReleaseStringUTFChars(env, jHost, host);
	(*env)->ReleaseStringUTFChars(env, jMsg, msg);
	return ret;
}
