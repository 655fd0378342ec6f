/* Stand-in engine, filled by the next part. */
#include "guest.h"
