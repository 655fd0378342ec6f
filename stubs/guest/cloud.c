/* Stand-in cloud, filled by the next part. */
#include "guest.h"
