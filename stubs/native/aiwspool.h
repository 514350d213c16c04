/*
 * Part of the STAND-INs of libAiwJ and libPqGetbackJ (AiwJ.c, PqGetbackJ.c): the spool folder
 * and the messages that the libAiwJ stand-in has handed over (NAME.got), matched by the AIW
 * number and log sequence number of their AIW header (bytes 64 to 69).
 */
#include <dirent.h>
#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <string.h>

#define KEY_OFFSET 64
#define KEY_LENGTH 6

static char spool[PATH_MAX];

static int hasSuffix(const char *name, const char *suffix)
{
    size_t n = strlen(name), s = strlen(suffix);
    return n > s && strcmp(name + n - s, suffix) == 0;
}

/* The taken message NAME.got whose key matches the message's (an AIW message or a POS inquiry); 0 when there is none. */
static int takenMessage(const unsigned char *msg, int len, char *base)
{
    DIR *d = opendir(spool);
    struct dirent *e;
    int found = 0;
    if (d == NULL || len < KEY_OFFSET + KEY_LENGTH) {
        if (d != NULL) closedir(d);
        errno = EINVAL;
        return 0;
    }
    while (!found && (e = readdir(d)) != NULL) {
        char path[PATH_MAX];
        unsigned char head[KEY_OFFSET + KEY_LENGTH];
        FILE *f;
        if (!hasSuffix(e->d_name, ".got")) continue;
        snprintf(path, sizeof(path), "%s/%s", spool, e->d_name);
        if ((f = fopen(path, "rb")) == NULL) continue;
        if (fread(head, 1, sizeof(head), f) == sizeof(head)
            && memcmp(head + KEY_OFFSET, msg + KEY_OFFSET, KEY_LENGTH) == 0) {
            snprintf(base, NAME_MAX + 1, "%s", e->d_name);
            base[strlen(base) - 4] = '\0';
            found = 1;
        }
        fclose(f);
    }
    closedir(d);
    if (!found) errno = ENOENT;
    return found;
}
