/*
 * Stand-in for the game's native library com.alsalin.superwar.uncompress (part of the engine):
 * each native method of STGame that is called prints its call and arguments on System.out.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *call, jstring a, jstring b)
{
	const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
	const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
	char line[4096];
	snprintf(line, sizeof line, "uncompress: %s(%s%s%s)", call, sa ? sa : "", sb ? ", " : "", sb ? sb : "");
	if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
	if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_alsalin_superwar_STGame_setApkPath(JNIEnv *env, jclass cls, jstring path)
{
	print(env, "setApkPath", path, NULL);
}

JNIEXPORT void JNICALL Java_com_alsalin_superwar_STGame_setWritePath(JNIEnv *env, jclass cls, jstring path)
{
	print(env, "setWritePath", path, NULL);
}

JNIEXPORT void JNICALL Java_com_alsalin_superwar_STGame_cleanDiskFiles(JNIEnv *env, jclass cls)
{
	print(env, "cleanDiskFiles", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_alsalin_superwar_STGame_sendToDumpServer(JNIEnv *env, jclass cls, jstring fileName, jstring channel)
{
	print(env, "sendToDumpServer", fileName, channel);
}
