package support;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.Executor;

/**
 * Stands for the shrunk build's Universal Image Loader DefaultConfigurationFactory.createExecutor.
 * The processing type comes as the shrunk build's enum number, ordinal + 1: 1 FIFO, 2 LIFO.
 */
public final class ExecutorFactory {
    private ExecutorFactory() {
    }

    public static Executor createExecutor(int threadPoolSize, int threadPriority, int processingType) {
        return DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority,
                QueueProcessingType.values()[processingType - 1]);
    }
}
